/*
 * Adds nothing to DoBaseActivity; all its behaviour is inherited.
 */
package frame.activity;

import frame.DoBaseActivity;

public class Test11Activity extends DoBaseActivity {
}
