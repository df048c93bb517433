/*
 * Checks that UserConfig stores typed values, that logout forgets only the user's own entries, and
 * that subject lists and reading history are kept apart per user id and per subject type. Every
 * test works on the same singleton, so values written earlier may still be in the store.
 */
package app.userconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.SubjectInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {
    private UserConfig config;

    @Before
    public void setUp() {
        config = UserConfig.getInstance();
    }

    private static SubjectInfo subject(String id, String name) {
        SubjectInfo info = new SubjectInfo();
        info.setId(id);
        info.setSubjectName(name);
        return info;
    }

    @Test
    public void storesValuesAndForgetsTheUserOnLogout() {
        config.putString("userId", "u1");
        // A second put under the same key replaces the first.
        config.putString("userId", "u2");
        config.putInt("sofe_input_height", 7);
        config.putBoolean("receiveJpush", false);
        config.putString("accessToken", "token");
        assertEquals("u2", config.getString("userId"));
        assertEquals(7, config.getInt("sofe_input_height"));
        assertFalse(config.getBoolean("receiveJpush", true));
        // A key that was never set gives back the default passed in for booleans and an empty
        // string for strings.
        assertTrue(config.getBoolean("never-set", true));
        assertEquals("", config.getString("never-set"));

        // This removes userId and accessToken but keeps sofe_input_height, which is device state
        // rather than user state.
        config.clearUserData();
        assertEquals("", config.getString("userId"));
        assertEquals("", config.getString("accessToken"));
        assertEquals(7, config.getInt("sofe_input_height"));
    }

    @Test
    public void keepsSubjectsAndHistoryPerUserAndType() {
        // Subjects and history are stored under this user id, and switching it later hides them.
        config.putString("userId", "subjects-a");
        config.saveArticleSubjects(1, Arrays.asList(subject("1", "One"), subject("2", "Two")));
        // Saving type 1 again replaces the list rather than merging it, so "2" is gone. Removing
        // "1" below then leaves only "3".
        config.saveArticleSubjects(1, Arrays.asList(subject("3", "Three"), subject("1", "One")));
        config.saveArticleSubjects(2, Collections.singletonList(subject("9", "Course")));
        // The subject removed here is a new object. It matches by equality, the same equality the
        // list assertions rely on.
        config.removeArticleSubject(1, subject("1", "One"));
        config.addArticleHistory("art1");
        // Adding the same article twice keeps a single entry.
        config.addArticleHistory("art1");
        config.setHasArticleSubject();
        List<SubjectInfo> articles = config.getArticleSubjects(1);
        assertEquals(Collections.singletonList(subject("3", "Three")), articles);
        assertEquals(Collections.singletonList(subject("9", "Course")), config.getArticleSubjects(2));
        assertEquals(Collections.singletonList("art1"), config.getArticleHistory());
        assertTrue(config.hasArticleSubject());
        assertFalse(config.hasCourseSubject());

        config.putString("userId", "subjects-b");
        assertTrue(config.getArticleSubjects(1).isEmpty());
        assertTrue(config.getArticleHistory().isEmpty());
        assertFalse(config.hasArticleSubject());
    }
}
