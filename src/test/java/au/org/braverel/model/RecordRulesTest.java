/*
 * Checks model rules without the UI: which stages and topics a Meditation belongs to, its duration
 * text, the mapping between User.UserTypes and integer codes, and byte counts and server dates as
 * display text. It also checks that saving replaces a row with the same id and stores nothing for
 * id 0, and that API records survive a Parcel round trip. Meditations come from JSON through the
 * meditation helper.
 */
package au.org.braverel.model;

import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.host.AppHost;
import au.org.braverel.model.APIEntities.APISessions;
import au.org.braverel.model.APIEntities.Register;
import au.org.braverel.model.APIEntities.UpdateUser;
import au.org.braverel.tools.DateFormatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the app's records rest on: membership of stages and topics, user type codes, display
 * strings, and replace-by-id saving into Sugar's tables.
 */
public class RecordRulesTest extends AppHost {

    /**
     * Builds a Meditation from a lenient org.json literal with unquoted keys and single-quoted
     * strings; stageIds and topicIds are pasted into arrays, so an empty string gives an empty
     * array. The nested File and Practice reuse id, so two meditations with the same id also share
     * those ids.
     */
    static Meditation meditation(int id, String stageIds, String topicIds) throws Exception {
        return new Meditation(new JSONObject("{MeditationId:" + id + ",Title:'M" + id + "',Topics:'',Poem:'',PoemAuthor:'',Body:'',"
                + "StageIds:[" + stageIds + "],TopicIds:[" + topicIds + "],"
                + "File:{FileId:" + id + ",FileName:'f',FilePath:'audio/f.wav',BucketName:'b',FileSize:10,Duration:150},"
                + "Practice:{PracticeId:" + id + ",Title:'P',Body:'',Topics:'',ImagePath:'',TopicIds:[]}}"));
    }

    @Test
    public void meditationsBelongToStagesTopicsOrEveryDay() throws Exception {
        Meditation staged = meditation(1, "2,5", "3");
        // Stage 5 is listed but 3 appears only as a topic, so membership checks each list
        // separately.
        assertTrue(staged.isInStage(5));
        assertFalse(staged.isInStage(3));
        assertTrue(staged.isInTopic(3));
        assertFalse(staged.isInTopic(2));
        assertFalse(staged.isEveryDay());
        // With no stage ids and no topic ids, the meditation counts as every day.
        assertTrue(meditation(2, "", "").isEveryDay());

        // One entry that is not a number makes stage 3 read as absent even though it is listed.
        staged.setStageIds("2,x,3");
        assertFalse(staged.isInStage(3));
        // Duration 150 reads as 2 minutes in both forms: 150 / 60 is 2.5, and the fraction is
        // dropped.
        assertEquals("2 Mins", staged.getDurationAsString());
        assertEquals(2, staged.getDurationInMinutes());
    }

    @Test
    public void userTypesMapToTheirCodesAndBack() {
        // Codes are indexed by ordinal, so they must follow the declaration order of UserTypes,
        // one per constant.
        int[] codes = {10, 20, 30, 40};
        for (User.UserTypes type : User.UserTypes.values()) {
            assertEquals(codes[type.ordinal()], User.getIntForUserType(type));
            assertEquals(type, User.getUserTypeFromInt(codes[type.ordinal()]));
        }
        // Codes with no type give null rather than the nearest type, including 0 and 25, which
        // falls between two valid codes.
        assertNull(User.getUserTypeFromInt(0));
        assertNull(User.getUserTypeFromInt(25));
    }

    @Test
    public void fileSizesAndHistoryDatesReadAsPeopleReadThem() {
        File file = new File();
        // Units step by 1024 and values are rounded: 1536 MB is 1.5 GB and reads as 2 GB. The
        // largest size still fits in an int.
        int[] sizes = {512, 2048, 5 * 1024 * 1024, 1536 * 1024 * 1024};
        String[] shown = {"512 B", "2 KB", "5 MB", "2 GB"};
        for (int i = 0; i < sizes.length; i++) {
            file.setFileSize(sizes[i]);
            assertEquals(shown[i], file.getFileSizeString());
        }
        // Server dates in ISO-8601 with a Z suffix become weekday, two-digit day, short month and
        // year.
        assertEquals("Thu 05 Mar 2026", DateFormatManager.convertStringDateToDisplayFormat("2026-03-05T10:20:30.45Z"));
        // 20:00 UTC is the next morning on this device.
        assertEquals("Fri 06 Mar 2026", DateFormatManager.convertStringDateToDisplayFormat("2026-03-05T20:00:00.00Z"));
        // A date in any other layout gives null rather than an exception.
        assertNull(DateFormatManager.convertStringDateToDisplayFormat("05/03/2026"));
    }

    @Test
    public void recordsReplaceTheStoredRowWithTheSameIdAndNeedAnId() throws Exception {
        // The second save with id 4 replaces the first, and the save with id 0 stores nothing.
        // That leaves one meditation with the new title and one File row, since the nested File
        // reuses id 4 as well.
        meditation(4, "1", "1").saveRecord();
        Meditation newer = meditation(4, "1,2", "1");
        newer.setTitle("Renamed");
        newer.saveRecord();
        meditation(0, "1", "1").saveRecord();
        assertEquals(1, Meditation.count(Meditation.class, null, null));
        Meditation stored = Meditation.findAll(Meditation.class).next();
        assertEquals("Renamed", stored.getTitle());
        assertEquals(1, File.count(File.class, null, null));
        assertEquals("P", stored.getPractice().getTitle());

        // Users are keyed by minder id: a second user saved with id 9 replaces the first.
        User user = new User();
        user.setMinderID(9);
        user.setFirstName("Sam");
        user.saveRecord();
        user = new User();
        user.setMinderID(9);
        user.setFirstName("Alex");
        user.saveRecord();
        assertEquals(1, User.count(User.class, null, null));
        assertEquals("Alex", User.findAll(User.class).next().getFirstName());
    }

    /** Writes the record into a Parcel and reads it back, as an Intent between screens does. */
    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T throughAParcel(T record) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(record, 0);
        // Rewinds so that reading starts from the first byte written.
        parcel.setDataPosition(0);
        // The test class loader lets the Parcel find the record's class; the result is built from
        // the parcel's bytes, not handed back as record itself.
        T read = parcel.readParcelable(RecordRulesTest.class.getClassLoader());
        // Returns the parcel to its pool; read does not depend on it after this.
        parcel.recycle();
        return read;
    }

    @Test
    public void apiRecordsReadTheirIdListsAndComeBackFromAParcel() throws Exception {
        // The session is parceled before anything is read, so each field checked below has to
        // survive the round trip.
        APISessions session = throughAParcel(new APISessions(new JSONObject("{MeditationId:3,Title:'M3',Topics:'Sleep',Poem:'',"
                + "PoemAuthor:'',Body:'',StageIds:[2],TopicIds:[4,5],File:{FileId:3,FileName:'f',FilePath:'audio/f.wav',FileSize:10,"
                + "Duration:150},Practice:{PracticeId:6,Title:'P',Body:'',Topics:'Calm',TopicIds:[7]}}")));
        // stageIds and topicIds are private lists read by reflection; the JSON arrays arrive as
        // Integer lists.
        assertEquals(Arrays.asList(2), ReflectionHelpers.getField(session, "stageIds"));
        assertEquals(Arrays.asList(4, 5), ReflectionHelpers.getField(session, "topicIds"));
        // createSessionObject turns the API session into a Meditation, keeping the practice's
        // topic ids as an int array along with the file path.
        Meditation meditation = session.createSessionObject();
        assertArrayEquals(new int[] {7}, meditation.getPractice().getTopicIds());
        assertEquals("audio/f.wav", meditation.getFile().getFilePath());

        // Register and UpdateUser each keep their MinderId through a Parcel.
        assertEquals(8, throughAParcel(new Register(new JSONObject("{FirstName:'Sam',LastName:'Lee',EmailAddress:'s@mail.example',"
                + "MinderId:8}"))).getMinderID());
        assertEquals(9, throughAParcel(new UpdateUser(new JSONObject("{Name:'Sam Lee',FirstName:'Sam',LastName:'Lee',"
                + "EmailAddress:'s@mail.example',MinderId:9}"))).getMinderID());
    }
}
