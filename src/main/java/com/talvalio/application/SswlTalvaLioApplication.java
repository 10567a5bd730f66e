package com.talvalio.application;

import com.jhchannel.TalvaLioApplication;

public class SswlTalvaLioApplication extends TalvaLioApplication {

}
