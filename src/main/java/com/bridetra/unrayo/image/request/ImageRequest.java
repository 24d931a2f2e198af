/*
 * Describes one image request: a path, a kind (0 for file, 1 for bitmap) and an expiry time parsed
 * from text. The constructor routes all three values through the setters, so construction follows
 * the same parsing rules as later updates.
 */
package com.bridetra.unrayo.image.request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImageRequest {
    private int priority = 0;
    private String label = "";

    private String path = "";
    private int type = 0; // 0-> file, 1 -> bitmap
    /**
     * Starts at the object's creation time, and keeps whatever value it holds when a later time
     * string fails to parse.
     */
    private Calendar expireTime = Calendar.getInstance();

    public ImageRequest(String path, int type, String time){
        this.setPath(path);
        this.setType(type);
        this.setExpireTime(time);
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Calendar getExpireTime() {
        return expireTime;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into the existing Calendar. A null
     * string sets the current time; unparsable text only prints the stack trace and leaves the old
     * value in place.
     */
    public void setExpireTime(String time) {
        if(time != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                this.expireTime.setTime(df.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            this.expireTime.setTime(new Date());
        }
    }
}
