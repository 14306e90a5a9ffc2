/*
 * Package-private fields that the test sets directly; there are no accessors.
 */
package org.apache.plexus.persister;

/**
 * The class that the test repository maps.
 */
public class Note
{
    int id;

    String text;
}
