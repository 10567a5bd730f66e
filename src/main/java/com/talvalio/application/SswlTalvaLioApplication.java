/*
 * Declares an application class that adds nothing to TalvaLioApplication.
 */
package com.talvalio.application;

import com.jw.sdk.TalvaLioApplication;

public class SswlTalvaLioApplication extends TalvaLioApplication {

}
