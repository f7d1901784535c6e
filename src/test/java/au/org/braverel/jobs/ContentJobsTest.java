/*
 * Exercises the content screens (timeline, meditation and practice details, topics, about, program
 * overview, history, FAQs and contacts) by driving activities and reading list rows as their
 * adapters bind them. Helpers near the top build rows, unwrap header-wrapped adapters and post
 * finished meditations through SubmitHistoryService, so later screens have history to show.
 * pageView and fragmentAt, at the bottom, reach timeline page fragments through the pager's
 * adapter. StubServer.unavailable is a static flag set true for the offline cases and set back to
 * false before later requests. Most tests end by recreating an activity and checking that the same
 * content shows again.
 */
package au.org.braverel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import au.org.braverel.R;
import au.org.braverel.activities.MainActivity;
import au.org.braverel.activities.TimelineActivity;
import au.org.braverel.activities.YouTubeActivity;
import au.org.braverel.fragments.NotifcationScheduler;
import au.org.braverel.fragments.TimelineFragment;
import au.org.braverel.host.Person;
import au.org.braverel.model.History;
import au.org.braverel.model.Meditation;
import au.org.braverel.model.Response;
import au.org.braverel.services.SubmitHistoryService;
import au.org.braverel.tools.UserPreferences;

import com.google.gson.Gson;

import org.junit.Test;

import stubserver.StubServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content jobs, run from the launcher as a person runs them against the stand-in server.
 */
public class ContentJobsTest extends Person {

    /** Row views of a list, as its adapter binds them (headers and footers included). */
    static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter bind a new row on each call, apart
        // from the list's own children. Positions count headers, so data rows start after any
        // header.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The id must name a TextView inside the row, or the cast or lookup fails.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, whose count
     * includes them. Example: one header and one meditation give the list adapter a count of 2,
     * while this returns the wrapped adapter with a count of 1.
     */
    static Adapter content(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Posts a finished meditation for the signed-in user, as the session does. */
    static void completed(Activity activity, int stageId, int meditationId) {
        // The same three responses back the three feeling icons the history test checks for this
        // kind of completion.
        ArrayList<Response> responses = new ArrayList<>(Arrays.asList(new Response(10, 20), new Response(20, 70), new Response(30, 50)));
        int minderId = UserPreferences.getInstance().getCurrentUser(activity).getMinderID();
        // The current service instance is taken before posting, possibly null, so the wait below
        // can tell when a different instance, or none, is current.
        Service running = service(SubmitHistoryService.class);
        SubmitHistoryService.SubmitHistory(activity, new Gson().toJson(new History(stageId, meditationId, minderId, responses)));
        // The service stops itself once the server has the history.
        waitFor(() -> service(SubmitHistoryService.class) != running);
    }

    /**
     * Waits until the pager holds seven stage pages, six meditations are loaded and the history
     * has arrived, so callers can read pages and ticks straight away.
     */
    static TimelineActivity openTimeline(Activity home) {
        tap(home, R.id.homeTimelineButton);
        TimelineActivity timeline = next();
        ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 7 && timeline.getMeditations().size() == 6 && timeline.getHistory() != null);
        return timeline;
    }

    @Test
    public void timelineShowsSevenStagesTabsTicksAndGoesToTheNextStage() {
        // One completion of meditation 1 in stage 1 gives the first page's Arriving row its tick
        // image.
        Activity home = signedInParent();
        completed(home, 1, 1);
        TimelineActivity timeline = openTimeline(home);
        ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(timeline.findViewById(R.id.first_trimester_button).isSelected());

        // The list has a header at position 0, so the single meditation is row 1 while content()
        // counts it as 1.
        ListView list = (ListView) pageView(timeline, 0).findViewById(R.id.trimester_list);
        waitFor(() -> content(list).getCount() == 1);
        View arriving = row(list, 1);
        assertEquals("Arriving", text(arriving, R.id.meditation_title));
        assertEquals("5 Mins", text(arriving, R.id.duration_text));
        assertEquals("Mindful breathing", text(arriving, R.id.practice_title));
        assertNotNull(((ImageView) arriving.findViewById(R.id.meditation_complete_image)).getDrawable());

        // The everyday toggle swaps the list to everyday meditations. Breathing Space has no
        // completion, so its tick is INVISIBLE, keeping its space in the row.
        pageView(timeline, 0).findViewById(R.id.everyday_button).performClick();
        assertEquals(1, content(list).getCount());
        assertEquals("Breathing Space", ((Meditation) content(list).getItem(0)).getTitle());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.meditation_complete_image).getVisibility());

        // Tapping a trimester tab moves the pager and moves the selected state off the first tab.
        timeline.findViewById(R.id.third_trimester_button).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(timeline.findViewById(R.id.third_trimester_button).isSelected());
        assertFalse(timeline.findViewById(R.id.first_trimester_button).isSelected());
        // Page 2 holds the third stage, so its footer offers Stage 4, and clicking it moves the
        // pager to index 3.
        View footer = pageView(timeline, 2).findViewById(R.id.go_to_layout);
        assertEquals("Go to Stage 4", text(footer, R.id.go_to_text));
        footer.performClick();
        waitFor(() -> pager.getCurrentItem() == 3);

        // Rotated, the screen rebuilds its pages with their stages.
        TimelineActivity again = recreate(timeline);
        // The rebuilt first page must still show stage number 1.
        assertEquals("1", text(pageView(again, 0), R.id.stage_number_text));
    }

    @Test
    public void meditationDetailShowsTheMeditationItsCompletionsAndItsMenus() {
        // Meditation 2 is completed twice in stage 2 and once in stage 3. The detail reached from
        // stage 2 expects a count of 2, not 3, so only completions in that stage are counted
        // there.
        Activity home = signedInParent();
        completed(home, 2, 2);
        completed(home, 2, 2);
        completed(home, 3, 2);
        TimelineActivity timeline = openTimeline(home);
        timeline.findViewById(R.id.second_trimester_button).performClick();
        ListView list = (ListView) pageView(timeline, 1).findViewById(R.id.trimester_list);
        waitFor(() -> content(list).getCount() == 2);
        // Row 2 is the second data row after the header. Its meditation part, not the practice
        // part, opens the detail activity.
        row(list, 2).findViewById(R.id.meditation_layout).performClick();
        Activity detail = next();
        assertEquals("Body Scan", text(top(detail).getView(), R.id.title_text));
        assertEquals("Body", text(top(detail).getView(), R.id.topics_text));
        assertEquals("Move your attention slowly through the body.", text(top(detail).getView(), R.id.content_text));
        assertEquals("Breathing in, I calm body and mind.", text(top(detail).getView(), R.id.poem_text));
        assertEquals("Traditional", text(top(detail).getView(), R.id.poem_author_text));
        assertEquals("10 m", text(top(detail).getView(), R.id.time_text));
        // The completion count depends on the history reply, so it is awaited, while the static
        // texts are read at once.
        waitFor(() -> text(top(detail).getView(), R.id.completed_text).equals("2"));

        Activity rotated = recreate(detail);
        assertEquals("Body Scan", text(top(rotated).getView(), R.id.title_text));
        // The share menu opens the share dialog. Its share button then shows an alert whose title
        // ends with " for android" and whose message ends with the store URL string.
        assertTrue(shadowOf(rotated).clickMenuItem(R.id.share_menu_item));
        ShadowDialog.getLatestDialog().findViewById(R.id.facebookShareButton).performClick();
        AlertDialog shared = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shared).getTitle().toString().endsWith(" for android"));
        assertTrue(shadowOf(shared).getMessage().toString().endsWith(rotated.getString(R.string.play_store_url)));

        // The notification menu puts NotifcationScheduler on top.
        assertTrue(shadowOf(rotated).clickMenuItem(R.id.notif_menu_item));
        waitFor(() -> top(rotated) instanceof NotifcationScheduler);
    }

    @Test
    public void practiceShowsItsTextAndTheImageFetchedIntoTheCache() {
        TimelineActivity timeline = openTimeline(signedInParent());
        ListView list = (ListView) pageView(timeline, 0).findViewById(R.id.trimester_list);
        waitFor(() -> content(list).getCount() == 1);
        // Tapping the practice part of the row opens the practice screen rather than the
        // meditation detail.
        row(list, 1).findViewById(R.id.practice_layout).performClick();
        Activity practice = next();
        View screen = top(practice).getView();
        assertEquals("Mindful breathing", text(screen, R.id.title_text));
        assertEquals("Stress", text(screen, R.id.topic_text));
        assertEquals("Notice three breaths before you get up each morning.", text(screen, R.id.body_text));
        ImageView image = (ImageView) screen.findViewById(R.id.practice_image);
        // Waits for a drawable that really holds a bitmap, then requires a file named after the
        // practice in the cache directory, so the fetched image is stored there as well as shown.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertTrue(new File(practice.getCacheDir(), "practice-practice-breath.png").exists());

        Activity rotated = recreate(practice);
        assertEquals("Mindful breathing", text(top(rotated).getView(), R.id.title_text));
    }

    @Test
    public void topicsListTheirMeditationsAndAMeditationOpensTheAudioScreen() {
        Activity home = signedInParent();
        tap(home, R.id.homeTopicsButton);
        Activity topics = next();
        ListView list = (ListView) top(topics).getView().findViewById(R.id.topics_list);
        // Three topics are listed, and index 2 is used for both the offline and the online open.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Partners", text(row(list, 2), R.id.title_text));

        // Offline, a topic with no stored meditations stays empty.
        Meditation.deleteAll(Meditation.class);
        StubServer.unavailable = true;
        list.performItemClick(row(list, 2), 2, 2);
        Activity offline = next();
        settle();
        waitFor(() -> true);
        assertEquals(0, content((ListView) top(offline).getView().findViewById(R.id.topics_list)).getCount());
        StubServer.unavailable = false;

        list.performItemClick(row(list, 2), 2, 2);
        Activity topic = next();
        assertEquals("Partners", topic.getTitle().toString());
        ListView meditations = (ListView) top(topic).getView().findViewById(R.id.topics_list);
        // Row 0 of the topic list is a header carrying the topic's copy text, so meditations start
        // at row 1. That row is a meditation row with no practice part.
        assertEquals("Meditations for partners and for couples.", text(row(meditations, 0), R.id.copy_text));
        waitFor(() -> content(meditations).getCount() == 3);
        assertEquals("Breathing Space", text(row(meditations, 1), R.id.meditation_title));
        assertNull(row(meditations, 1).findViewById(R.id.practice_title));
        // Clicking it starts the audio activity with the Meditation as a parcelable extra under
        // Meditation.TAG, and that extra's id must be 3.
        meditations.performItemClick(row(meditations, 1), 1, 1);
        Intent audio = shadowOf(topic).getNextStartedActivity();
        assertEquals("au.org.braverel.activities.AudioActivity", audio.getComponent().getClassName());
        assertEquals(3, ((Meditation) audio.getParcelableExtra(Meditation.TAG)).getMeditationId());

        assertEquals("Partners", recreate(topic).getTitle().toString());
    }

    @Test
    public void aboutListsItsEntriesAndAnEntryShowsItsImageAndHtml() {
        Activity main = signedInParent();
        openSection(main, MainActivity.ABOUT_INDEX);
        ListView list = on(main, R.id.topics_list);
        // Both about entries are awaited before row 0 is read and clicked.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("The program", text(row(list, 0), R.id.title_text));
        list.performItemClick(row(list, 0), 0, 0);
        Activity about = next();
        assertEquals("The program", about.getTitle().toString());
        TextView content = (TextView) top(about).getView().findViewById(R.id.content_text);
        // The text is compared after trimming, so only the words must match and any surrounding
        // whitespace from the HTML content is ignored.
        assertEquals("A mindfulness program for expecting and new parents.", content.getText().toString().trim());
        ImageView image = (ImageView) top(about).getView().findViewById(R.id.about_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

        Activity rotated = recreate(about);
        assertEquals("The program", rotated.getTitle().toString());
        // The rebuilt screen must show exactly the text the first instance showed, untrimmed.
        assertEquals(content.getText().toString(), text(top(rotated).getView(), R.id.content_text));
    }

    @Test
    public void programOverviewHasThreePagesWithDotsAndEachImageOpensItsVideo() {
        Activity main = signedInParent();
        openSection(main, MainActivity.OVERVIEW_INDEX);
        ViewPager pager = on(main, R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Selecting page 1 and waiting for three children ensures all three pages exist. Pages are
        // then found by title, because a ViewPager's child order need not follow page order.
        pager.setCurrentItem(1);
        waitFor(() -> pager.getChildCount() == 3);
        View second = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i), R.id.title_text).equals("Mindfulness"))
                second = pager.getChildAt(i);
        // On the second page the second dot is black and the first is gray.
        assertEquals(R.drawable.black_circle, shadowOf(((ImageView) second.findViewById(R.id.page_two_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.gray_circle, shadowOf(((ImageView) second.findViewById(R.id.page_one_image)).getDrawable()).getCreatedFromResId());
        // Tapping the image starts YouTubeActivity with the video id extra, and its web view must
        // load the embed address built from that id.
        second.findViewById(R.id.overview_image).performClick();
        YouTubeActivity video = next();
        assertEquals("1_h-Zn9pKAU", video.getIntent().getStringExtra(YouTubeActivity.VIDEO_ID));
        WebView web = findWebView(video.getWindow().getDecorView());
        assertEquals("https://www.youtube.com/embed/1_h-Zn9pKAU", shadowOf(web).getLastLoadedUrl());

        // Rotated, the pager rebuilds its pages with their page numbers.
        ViewPager rotated = on(recreate(main), R.id.pager);
        waitFor(() -> rotated.getChildCount() == 3);
        assertTrue(texts(rotated).contains("Mindfulness"));
    }

    /**
     * Depth-first search of the view tree that checks the root first and returns the first WebView
     * met, or null if the tree has none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void historyShowsANoHistoryHeaderThenEntriesWithDateAndFeelings() {
        Activity main = signedInParent();
        openSection(main, MainActivity.HISTORY_INDEX);
        ListView list = on(main, R.id.topics_list);
        // Row 0 is a header that becomes visible once an empty history has loaded.
        View header = row(list, 0);
        waitFor(() -> header.getVisibility() == View.VISIBLE);

        // After one completion, reopening the section shows one entry, and the header row turns
        // GONE.
        completed(main, 1, 1);
        openSection(main, MainActivity.HISTORY_INDEX);
        ListView entries = on(main, R.id.topics_list);
        waitFor(() -> content(entries).getCount() == 1);
        assertEquals(View.GONE, row(entries, 0).getVisibility());
        View entry = row(entries, 1);
        assertEquals("Arriving", text(entry, R.id.meditation_title_text));
        // Today's date is formatted with an English locale, so the check doesn't depend on the
        // device locale.
        assertEquals(new java.text.SimpleDateFormat("EEE dd MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()),
                text(entry, R.id.date_text));
        assertEquals(R.drawable.icon_stormy_blue, shadowOf(((ImageView) entry.findViewById(R.id.feeling_image_1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_tired_blue, shadowOf(((ImageView) entry.findViewById(R.id.feeling_image_2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_disinterested_blue, shadowOf(((ImageView) entry.findViewById(R.id.feeling_image_3)).getDrawable()).getCreatedFromResId());

        // A session from a topic has no feelings; its row, reused from one with feelings, shows none.
        Service running = service(SubmitHistoryService.class);
        int minderId = UserPreferences.getInstance().getCurrentUser(main).getMinderID();
        // Stage 0 with null responses is posted as a topic session would post it, so this entry
        // has no feelings.
        SubmitHistoryService.SubmitHistory(main, new Gson().toJson(new History(0, 3, minderId, null)));
        waitFor(() -> service(SubmitHistoryService.class) != running);
        openSection(main, MainActivity.HISTORY_INDEX);
        ListView both = on(main, R.id.topics_list);
        waitFor(() -> content(both).getCount() == 2);
        // The two entries come in no fixed order, so plain is the position of the entry that isn't
        // Arriving: if row 1 is Arriving, plain is 2, else 1. Then 3 - plain is the other data
        // row, passed as convert view, so the adapter rebinds the feelings row as the plain one
        // and must clear its first feeling image.
        int plain = text(row(both, 1), R.id.meditation_title_text).equals("Arriving") ? 2 : 1;
        View reused = both.getAdapter().getView(plain, row(both, 3 - plain), both);
        assertNull(((ImageView) reused.findViewById(R.id.feeling_image_1)).getDrawable());
    }

    @Test
    public void faqsListTheirEntriesAndAnEntryShowsItsAnswer() {
        Activity main = signedInParent();
        openSection(main, MainActivity.FAQ_INDEX);
        ListView list = on(main, R.id.topics_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is the second FAQ; the list has no header, so positions match entries.
        list.performItemClick(row(list, 1), 1, 1);
        Activity faq = next();
        assertEquals("Can my partner use the app?", text(top(faq).getView(), R.id.title_text));
        assertEquals("Yes, choose Partner when you sign up.", text(top(faq).getView(), R.id.content_text));

        assertEquals("Can my partner use the app?", text(top(recreate(faq)).getView(), R.id.title_text));
    }

    @Test
    public void contactsShowOneRowPerContactAndDialOrBrowse() {
        Activity main = signedInParent();
        // With the flag set, the contacts list ends up with no rows. The flag is reset so the next
        // open can load.
        StubServer.unavailable = true;
        openSection(main, MainActivity.CONTACTS_INDEX);
        settle();
        waitFor(() -> true);
        assertEquals(0, ((ListView) on(main, R.id.topics_list)).getAdapter().getCount());
        StubServer.unavailable = false;

        openSection(main, MainActivity.CONTACTS_INDEX);
        ListView list = on(main, R.id.topics_list);
        // The category label shows only on the first row of each category. Row 1 hides it, and row
        // 2 starts a new category.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View first = row(list, 0), second = row(list, 1), third = row(list, 2);
        assertEquals("Support lines", text(first, R.id.category_text));
        assertEquals(View.GONE, second.findViewById(R.id.category_text).getVisibility());
        assertEquals("Mental health support", text(second, R.id.title_text));
        assertEquals("Emergency", text(third, R.id.category_text));
        assertEquals("Emergency services", text(third, R.id.title_text));

        // Tapping a contact's content text dials its number, and tapping its URLs text opens a
        // browser view. Both intents are read from the application's shadow.
        second.findViewById(R.id.content_text).performClick();
        Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1300 000 002", dial.getData().toString());
        third.findViewById(R.id.urls_text).performClick();
        Intent browse = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.emergency.example", browse.getData().toString());
    }

    /** The view of the timeline page at a position, once the pager has made it. */
    static View pageView(TimelineActivity timeline, int position) {
        // The pager makes page fragments lazily and their views after that, so both are awaited
        // before the view is returned.
        waitFor(() -> fragmentAt(timeline, position) != null && fragmentAt(timeline, position).getView() != null);
        return fragmentAt(timeline, position).getView();
    }

    /**
     * Returns the fragment the pager's adapter has registered for that position, which is null
     * until the pager has made it. The cast requires the pager to use TimelineFragmentAdapter.
     */
    static TimelineFragment fragmentAt(TimelineActivity timeline, int position) {
        ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
        return (TimelineFragment) ((au.org.braverel.adapters.TimelineFragmentAdapter) pager.getAdapter()).getRegisteredFragment(position);
    }
}
