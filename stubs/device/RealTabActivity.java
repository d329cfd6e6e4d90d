// Stand-in for the phone: gives TabActivity its real framework code back in place of Robolectric's fake.
package device;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
