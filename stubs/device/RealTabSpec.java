// Stand-in for the phone: gives TabHost.TabSpec its real framework code back in place of Robolectric's fake.
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
