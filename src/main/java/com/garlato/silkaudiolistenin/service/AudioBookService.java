package com.garlato.silkaudiolistenin.service;

import com.garlato.silkaudiolistenin.utils.Constants;

/**
 * The audiobook notification's stop and play buttons: hands their action on as Constants.BOOK_NOTIFICATION.
 */
public class AudioBookService extends NotificationActionService {

    public AudioBookService() {
        super(Constants.BOOK_NOTIFICATION);
    }
}
