package com.zenravel.argos;

/**
 * Empty class with no members.
 */
public class BaseFragmen {
}
