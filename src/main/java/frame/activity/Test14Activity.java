/*
 * Adds nothing to DoBaseActivity; all its behaviour is inherited.
 */
package frame.activity;

import frame.DoBaseActivity;

public class Test14Activity extends DoBaseActivity {
}
