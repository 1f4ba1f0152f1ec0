package pro.trolls.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declared so the screens that start it compile and the manifest can register it; its own issue
 * gives it its screen.
 */
public class CreditListActivity extends AppCompatActivity {
}
