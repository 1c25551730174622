// Stand-in for Unity's player activity, which hosts the game engine: a plain Activity whose
// lifecycle methods pass through.
package yhxjlm.sl;

import android.app.Activity;

/**
 * Empty here, unlike Unity's player activity, which creates a UnityPlayer view in onCreate and
 * sets it as content.
 */
public class UnityPlayerActivity extends Activity {
}
