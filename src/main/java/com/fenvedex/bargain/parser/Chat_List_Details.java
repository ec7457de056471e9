/*
 * Holds one conversation-list row as strings. It has the nine message fields of Chatting_Details
 * in the same constructor order, followed by the other party's name, image and a message count.
 */
package com.fenvedex.bargain.parser;

public class Chat_List_Details {
    private String id;
    private String user_id;
    private String receiver_id;
    private String image;
    private String message;
    private String message_type;
    private String date;
    private String msg_posted_by;
    private String read_status;
    private String receiver_name;
    private String receiver_image;
    private String msg_count;

    /**
     * All twelve values are set only here. The class has no setters, so a row cannot change after
     * construction, and updated data needs a new object.
     */
    public Chat_List_Details(String id, String user_id, String receiver_id, String image, String message,
                             String message_type, String date, String msg_posted_by, String read_status,
                             String receiver_name, String receiver_image, String msg_count) {
        this.id = id;
        this.user_id = user_id;
        this.receiver_id = receiver_id;
        this.image = image;
        this.message = message;
        this.message_type = message_type;
        this.date = date;
        this.msg_posted_by = msg_posted_by;
        this.read_status = read_status;
        this.receiver_name = receiver_name;
        this.receiver_image = receiver_image;
        this.msg_count = msg_count;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getReceiverId() {
        return receiver_id;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return message_type;
    }

    public String getDate() {
        return date;
    }

    public String getMsgPostedBy() {
        return msg_posted_by;
    }

    public String getReadStatus() {
        return read_status;
    }

    public String getReceiverName() {
        return receiver_name;
    }

    public String getReceiverImage() {
        return receiver_image;
    }

    /**
     * Returns the count as the raw string given to the constructor; callers must parse it
     * themselves before doing arithmetic.
     */
    public String getMsgCount() {
        return msg_count;
    }
}
