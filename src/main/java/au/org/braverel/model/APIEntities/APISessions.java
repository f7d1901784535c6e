/*
 * Holds one meditation session read from JSON, copying the fields of its nested File and Practice
 * objects into plain fields of its own, and can rebuild it as a Meditation object graph. Data
 * comes in through the JSONObject constructor (or Parse, which calls it) or through the Parcel
 * constructor. It goes out through writeToParcel or createSessionObject. A Parcel carries no field
 * names, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and any new field must be added at the same position on both sides.
 */
package au.org.braverel.model.APIEntities;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.model.File;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Practice;
import au.org.braverel.tools.JSONParsable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APISessions implements Parcelable, JSONParsable<APISessions>{

    public static final String bodyKey = "Body";
    public static final String filePathKey = "FilePath";
    public static final String stageIdsKey = "StageIds";
    public static final String fileIDKey = "FileId";
    public static final String fileNameKey = "FileName";
    public static final String fileSizeKey = "FileSize";
    public static final String poemAutherKey = "PoemAuthor";
    public static final String poemKey = "Poem";
    public static final String practiceIDKey = "PracticeId";
    public static final String durationKey = "Duration";
    public static final String fileKey = "File";
    public static final String practiceKey = "Practice";
    public static final String titleKey = "Title";
    public static final String meditationIDKey = "MeditationId";

    public static final String topicsKey = "Topics";
    public static final String topicIdsKey = "TopicIds";



    /**
     * These keys have the same text as the top-level title, body, topics and topic ID keys; they
     * are told apart only because they are read from the nested Practice object instead of the
     * session root.
     */
    public static final String practiceTitleKey = "Title";
    public static final String practiceBodyKey = "Body";
    public static final String practiceTopicsKey = "Topics";
    public static final String practiceTopicIdsKey = "TopicIds";

    String title;
    String topics;
    int meditationID;
    String poem;
    String poemAuther;
    String body;
    /**
     * Both lists start empty and the JSON constructor only appends to them, so an empty JSON array
     * leaves an empty list, not null.
     */
    ArrayList<Integer> stageIds = new ArrayList<Integer>();
    ArrayList<Integer> topicIds = new ArrayList<Integer>();

    //File Data
    int fileID;
    String fileName;
    int fileSize;
    String filePath;
    int duration;

    //Practice
    String practiceTitle;
    String practiceBody;
    String practiceTopics;
    ArrayList<Integer> practiceTopicIds = new ArrayList<Integer>();
    int practiceID;


   /**
    * Each getInt, getString, getJSONArray and getJSONObject call throws JSONException when its key
    * is missing or its value can't be converted. One absent key therefore stops the whole parse,
    * because no field here is optional.
    */
   public APISessions(JSONObject jObject) throws JSONException
    {
        this.meditationID = jObject.getInt(meditationIDKey);
        this.title = jObject.getString(titleKey);
        this.topics = jObject.getString(topicsKey);
        this.poem = jObject.getString(poemKey);
        this.poemAuther = jObject.getString(poemAutherKey);
        this.body = jObject.getString(bodyKey);
        JSONArray stageArray = jObject.getJSONArray(stageIdsKey);
        for(int i = 0; i < stageArray.length(); i++)
        {
            stageIds.add(stageArray.getInt(i));
        }

        JSONArray topicArray = jObject.getJSONArray(topicIdsKey);
        for(int i = 0; i< topicArray.length(); i++)
        {
            topicIds.add(topicArray.getInt(i));
        }

        // File and Practice arrive as nested objects; their fields are copied out so the whole
        // entity can be written to a Parcel with plain writes.
        JSONObject fileObject = jObject.getJSONObject(fileKey);
        this.fileID = fileObject.getInt(fileIDKey);
        this.fileName = fileObject.getString(fileNameKey);
        this.fileSize = fileObject.getInt(fileSizeKey);
        this.filePath = fileObject.getString(filePathKey);
        this.duration = fileObject.getInt(durationKey);

        JSONObject practiceObject = jObject.getJSONObject(practiceKey);
        this.practiceID = practiceObject.getInt(practiceIDKey);
        this.practiceTitle = practiceObject.getString(practiceTitleKey);
        this.practiceBody = practiceObject.getString(practiceBodyKey);
        this.practiceTopics = practiceObject.getString(practiceTopicsKey);

        JSONArray practiceTopicArray = practiceObject.getJSONArray(practiceTopicIdsKey);
        for(int i = 0; i< practiceTopicArray.length(); i++)
        {
            practiceTopicIds.add(practiceTopicArray.getInt(i));
        }



    }


    public APISessions(){}

    public static final Parcelable.Creator<APISessions> CREATOR = new Parcelable.Creator<APISessions>() {
        public APISessions createFromParcel(Parcel in) {
            return new APISessions(in);
        }

        public APISessions[] newArray(int size) {
            return new APISessions[size];
        }
    };

    /**
     * The lists are recreated before each readList so it fills fresh ones. Reads follow the order
     * writeToParcel uses: session fields, both ID lists, file fields, then practice fields.
     */
    private APISessions(Parcel in) {
        meditationID = in.readInt();
        this.title = in.readString();
        this.topics = in.readString();
        this.poem = in.readString();
        this.poemAuther = in.readString();
        this.body = in.readString();
        stageIds = new ArrayList<Integer>();
        in.readList(stageIds, Integer.class.getClassLoader());
        topicIds = new ArrayList<Integer>();
        in.readList(topicIds, Integer.class.getClassLoader());

        //File
        fileID = in.readInt();
        fileName = in.readString();
        fileSize = in.readInt();
        filePath = in.readString();
        duration = in.readInt();

        //Practice
        practiceID = in.readInt();
        practiceTitle = in.readString();
        practiceBody = in.readString();
        practiceTopics = in.readString();
        practiceTopicIds = new ArrayList<Integer>();
        in.readList(practiceTopicIds, Integer.class.getClassLoader());



    }


    /**
     * Lets an instance made with the no-argument constructor produce new parsed instances through
     * the JSONParsable interface.
     */
    @Override
    public APISessions Parse(JSONObject jObject) throws JSONException {
        return new APISessions(jObject);
    }

    /**
     * This order is the layout the private Parcel constructor reads back. The lists go through
     * writeList, which writes their Integer elements one by one.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(meditationID);
        out.writeString(title);
        out.writeString(topics);
        out.writeString(poem);
        out.writeString(poemAuther);
        out.writeString(body);
        out.writeList(stageIds);
        out.writeList(topicIds);

        out.writeInt(fileID);
        out.writeString(fileName);
        out.writeInt(fileSize);
        out.writeString(filePath);
        out.writeInt(duration);

        out.writeInt(practiceID);
        out.writeString(practiceTitle);
        out.writeString(practiceBody);
        out.writeString(practiceTopics);
        out.writeList(practiceTopicIds);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Splits on commas and drops whitespace around each one, so "4 , 7,9" gives ["4", "7", "9"].
     * An empty string gives a single empty element, and a null string throws NullPointerException.
     */
    private ArrayList<String> arraylistFromCSV(String csv)
    {
        ArrayList<String> temp = new ArrayList<String>();
        temp = new ArrayList<String>(Arrays.asList(csv.split("\\s*,\\s*")));
        return temp;
    }

    /**
     * Creates a Meditation object from an APISessions object
     * @return Meditation object
     */
    public Meditation createSessionObject()
    {
        // Only the title, body, ID and poem fields are set on the Meditation; stageIds, topicIds
        // and the session-level topics string are not copied.
        Meditation session = new Meditation();
        session.setTitle(title);
        session.setBody(body);
        session.setMeditationId(meditationID);
        session.setPoem(poem);
        session.setPoemAuthor(poemAuther);

        //Practice object
        Practice practice = new Practice();
        practice.setTitle(practiceTitle);
        practice.setTopics(practiceTopics);

        // Unboxes the Integer list into the int[] that the Practice setter takes; an empty list
        // gives a zero-length array.
        int[] tempTopics = new int[practiceTopicIds.size()];
        for(int i = 0; i < practiceTopicIds.size(); i++){
            tempTopics[i] = practiceTopicIds.get(i);
        }
        practice.setTopicIds(tempTopics);

        practice.setPracticeId(practiceID);
        practice.setBody(practiceBody);

        //Session File
        File file = new File();
        file.setFileId(fileID);
        file.setDuration(duration);
        file.setFileName(fileName);
        file.setFilePath(filePath);
        file.setFileSize(fileSize);
        session.setPractice(practice);
        session.setFile(file);

        return session;
    }
}
