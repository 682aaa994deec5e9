/*
 * Starts AgreementActivity under Robolectric, with or without the type extra, and reads its
 * toolbar title and content text. Each known type must set its own title and a text that opens
 * with that title. When the extra is missing, the app-name title stays and the text is empty.
 */
package pub.rh.rhai.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pub.rh.rhai.R;

/** J8: the agreement page shows the text the caller asks for, and stays blank for no type. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    private AgreementActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class);
        // For the no-type case the extra is left out entirely rather than put as null.
        if (type != null) {
            intent.putExtra(AgreementActivity.EXTRA_TYPE, type);
        }
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    private static String text(AgreementActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsTitleAndText() {
        String[][] cases = {
                {AgreementActivity.TYPE_USER_AGREEMENT, "用户协议"},
                {AgreementActivity.TYPE_PRIVACY_POLICY, "隐私政策"},
                {AgreementActivity.TYPE_PAYMENT_AGREEMENT, "付费协议"}};
        for (String[] c : cases) {
            AgreementActivity activity = open(c[0]);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertEquals(c[1], toolbar.getTitle().toString());
            // The text must open with the title and a blank line, e.g. "用户协议\n\n" followed by the
            // body.
            assertTrue(text(activity).startsWith(c[1] + "\n\n"));
        }
    }

    @Test
    public void noTypeKeepsTheLabelAndNoText() {
        AgreementActivity activity = open(null);
        // With no type, the toolbar keeps the app name and the content stays the empty string.
        assertEquals(activity.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("", text(activity));
    }
}
