/*
 * Holds one chat message as nine strings that are set once in the constructor and exposed only
 * through getters, so an instance cannot be altered after creation.
 */
package com.fenvedex.bargain.parser;

public class Chatting_Details {
    private String id;
    private String user_id;
    private String receiver_id;
    private String image;
    private String message;
    private String message_type;
    private String date;
    private String msg_posted_by;
    private String read_status;

    /**
     * The arguments are positional and all Strings, so their order must match the field list
     * exactly. read_status and message_type are stored as given, without interpretation.
     */
    public Chatting_Details(String id, String user_id, String receiver_id, String image, String message,
                            String message_type, String date, String msg_posted_by, String read_status) {
        this.id = id;
        this.user_id = user_id;
        this.receiver_id = receiver_id;
        this.image = image;
        this.message = message;
        this.message_type = message_type;
        this.date = date;
        this.msg_posted_by = msg_posted_by;
        this.read_status = read_status;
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
}
