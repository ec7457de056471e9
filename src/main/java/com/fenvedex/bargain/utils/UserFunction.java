/*
 * Sends three kinds of multipart POST requests for the app: a profile edit, a new ad with up to
 * five images and a video, and a message with an optional image. Each method builds a fresh
 * MultipartEntity from its string arguments, adds a file part only for each non-empty local URI,
 * and passes the entity to WebServiceConnector.uploadFile with a fixed URL from BargainUtil. Each
 * method returns the server's response body as a string, or null if uploadFile fails. The methods
 * share no state and block until the response arrives, so they should not be called on the UI
 * thread.
 */
package com.fenvedex.bargain.utils;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UserFunction {
	/**
	 * Posts userid, name and email to EDIT_USER_PROFILE_URL, with an optional "image" file part.
	 * Only name and email are encoded explicitly as UTF-8; userid uses StringBody's default
	 * charset. A null argument throws NullPointerException before any request is sent.
	 */
	public static String doProfileUpdate(String userid, String name,
			String email, String imgurl) {

		MultipartEntity reqEntity = null;
		try {
			reqEntity = new MultipartEntity();

			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity
					.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
			reqEntity
			.addPart("email", new StringBody(email, Charset.forName("UTF-8")));

			System.out.println("#4454 path " + imgurl.toString());
			// An empty string means no image was chosen, so no "image" part is sent at all rather
			// than an empty one.
			if (!imgurl.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(imgurl);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image", bin1);
			}
		} catch (UnsupportedEncodingException e) {
			// If a charset is unsupported, the parts added before the failure stay in the entity,
			// and that partial request is still uploaded below.
			e.printStackTrace();
		}

		return WebServiceConnector.uploadFile(BargainUtil.EDIT_USER_PROFILE_URL, reqEntity);
	}
	
	/**
	 * Posts an ad to POST_AD_URL. There are fifteen text fields; only postname and description are
	 * sent as UTF-8. The image1 to image5 and video arguments are optional file URIs, and each
	 * must be non-null, with "" meaning none.
	 */
	public static String doPostAd(String catid, String postname, String model,
			String price, String govenorate, String country, String latitudes, String longitudes, String postedby, String description,
			String showphone, String cansendmsg, String pkg_name, String image1, String image2, String image3,String image4,String image5, String video, String yearmodel) {

		MultipartEntity reqEntity = null;
		try {
			reqEntity = new MultipartEntity();

			reqEntity.addPart("catid", new StringBody(catid));
			reqEntity
					.addPart("postname", new StringBody(postname, Charset.forName("UTF-8")));
			reqEntity
			.addPart("model", new StringBody(model));
			reqEntity
			.addPart("price", new StringBody(price));
			// The part name is spelled "governorate", which differs from the parameter's name.
			reqEntity
			.addPart("governorate", new StringBody(govenorate));
			reqEntity
			.addPart("country", new StringBody(country));
			reqEntity
			.addPart("latitudes", new StringBody(latitudes));
			reqEntity
			.addPart("longitudes", new StringBody(longitudes));
			reqEntity
			.addPart("postedby", new StringBody(postedby));
			reqEntity
			.addPart("description", new StringBody(description, Charset.forName("UTF-8")));
			reqEntity
			.addPart("showphone", new StringBody(showphone));
			reqEntity
			.addPart("cansendmsg", new StringBody(cansendmsg));
			// The pkg_name value goes out under the part name "package".
			reqEntity
			.addPart("package", new StringBody(pkg_name));
			reqEntity
			.addPart("yearmodel", new StringBody(yearmodel));

			System.out.println("#4454 path " + image1.toString());
			if (!image1.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(image1);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image1", bin1);
			}
			
			// Each image slot is checked on its own, so gaps are kept. For example, passing only
			// image1 and image3 sends parts "image1" and "image3" and no "image2".
			if (!image2.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(image2);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image2", bin1);
			}
			
			if (!image3.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(image3);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image3", bin1);
			}
			
			if (!image4.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(image4);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image4", bin1);
			}
			
			if (!image5.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(image5);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image5", bin1);
			}
			
			
			
			// The video is attached the same way as the images: a file part built from the URI
			// path, under the part name "video".
			if (!video.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(video);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("video", bin1);
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WebServiceConnector.uploadFile(BargainUtil.POST_AD_URL, reqEntity);
	}
	
	
	/**
	 * Posts a message from userid to the receiver at SEND_MESSAGE_URL. Only the message text is
	 * sent as UTF-8, and an optional "image" file part is attached when imgurl is non-empty.
	 */
	public static String doSendMessage(String userid, String to,
			String message, String imgurl) {

		MultipartEntity reqEntity = null;
		try {
			reqEntity = new MultipartEntity();

			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity
			.addPart("receiver", new StringBody(to));
			reqEntity
			.addPart("message", new StringBody(message, Charset.forName("UTF-8")));
			System.out.println("#4454 path " + imgurl.toString());
			if (!imgurl.equalsIgnoreCase("")) {
				Uri iURI = Uri.parse(imgurl);
				File image = new File(iURI.getPath());
				FileBody bin1 = new FileBody(image);
				reqEntity.addPart("image", bin1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WebServiceConnector.uploadFile(BargainUtil.SEND_MESSAGE_URL, reqEntity);
	}
}
