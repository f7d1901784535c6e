/*
 * Mutable holder that pairs a title string and a date string with the SMNotification they
 * describe, so a list cell can show the text and still reach the notification. The fields are
 * package-visible and no value is checked for null.
 */
package au.org.braverel.beans;

import au.org.braverel.model.SMNotification;

public class NotificationCellItem {
    String title;
    String date;
    SMNotification notification;

    public NotificationCellItem(String title, String date, SMNotification notification)
    {
        this.title=title;
        this.date=date;
        this.notification=notification;
    }

    public void setTitle(String title)
    {
        this.title=title;
    }
    public void setDate(String date)
    {
        this.date=date;
    }
    public void setNotification(SMNotification notification)
    {
        this.notification=notification;
    }

    public String getTitle()
    {
        return title;
    }
    public String getDate()
    {
        return date;
    }
    public SMNotification getNotification()
    {
        return notification;
    }
}
