package com.zenravel.argos.ui.subscribers.list;

import com.zenravel.argos.model.Subscriber;

import java.util.ArrayList;

/**
 * The subscribers of an installation that are cameras (Subscriber.isCamera).
 */
public class CamerasList extends ArrayList<Subscriber> {
}
