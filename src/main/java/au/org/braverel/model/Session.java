/*
 * Holds a downloaded session's file and meditation details in public fields, stored with Sugar
 * ORM. getTopicsAsString joins the topic names, and getRunTime reads the audio length from the
 * file at filePath.
 */
package au.org.braverel.model;

import android.media.MediaMetadataRetriever;

import com.orm.SugarRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Session extends SugarRecord<Session>
{
    public int fileID;
    public String fileName;
    public float fileSize;
    public String url;
    public String filePath;
    public Date dateDownloaded;
    public java.io.File file;
    public boolean hasLocalCopy;
    public String name;
    public String body;
    public int count;
    public String meditationDetails;
    public String poem;
    public String poemAuthor;
    public String practiceTitle;
    public String practiceBody;
    public ArrayList<String> topics;
    public ArrayList<Integer> topicIds;
    public ArrayList<String> practiceTopics;
    public ArrayList<Integer> practiceTopicIds;
    public ArrayList<Integer> stageIds;
    public int length;
    public int meditationID;
    public int practiceID;


    /**
     * Joins topics with commas and trims the final one, so ["Calm","Sleep"] gives "Calm,Sleep" and
     * an empty list gives an empty string.
     */
    public String getTopicsAsString()
    {
        StringBuilder builder = new StringBuilder();
        for(String s : topics)
        {
            builder.append(s);
            builder.append(",");
        }
        // drop the trailing separator
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Returns only the whole minutes, padded to two digits. The metadata duration is in
     * milliseconds, so 185000 gives "03" and 754000 gives "12". When no duration is found the
     * result is an empty string. The retriever is released before returning.
     */
    public String getRunTime() {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(filePath);
        String minutes = "";
        String seconds = "";
        String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            long dura = Long.parseLong(duration);
            seconds = String.valueOf((dura % 60000)/1000);
            minutes = String.valueOf(dura/60000);
            if(minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            if(seconds.length() == 1) {
                seconds = "0"+seconds;
            }
        }
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return minutes;
    }

}
