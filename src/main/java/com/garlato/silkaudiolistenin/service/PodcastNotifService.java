package com.garlato.silkaudiolistenin.service;

import com.garlato.silkaudiolistenin.utils.Constants;

/**
 * The podcast notification's stop and play buttons: hands their action on as Constants.PODCAST_NOTIFICATION.
 */
public class PodcastNotifService extends NotificationActionService {

    public PodcastNotifService() {
        super(Constants.PODCAST_NOTIFICATION);
    }
}
