// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, served only by
// Google's Maven): a FragmentActivity, as the real one is.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
