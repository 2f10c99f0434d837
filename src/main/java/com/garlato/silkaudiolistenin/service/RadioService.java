package com.garlato.silkaudiolistenin.service;

import com.garlato.silkaudiolistenin.utils.Constants;

/**
 * The radio notification's stop and play buttons: hands their action on as Constants.RADIO_NOTIFICATION.
 */
public class RadioService extends NotificationActionService {

    public RadioService() {
        super(Constants.RADIO_NOTIFICATION);
    }
}
