package pro.trolls.app.video_edit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The video editor's home, started by the feed's create button with the extra "fromApp". Declared
 * so the feed compiles and the manifest can register it; the editor's issue gives it its screen.
 */
public class MainActivity extends AppCompatActivity {
}
