package com.calvilix.ktv.db;

/**
 * The DBFlow database that ChannelSong rows are saved into (DbSyncDialog). DBFlow reads its file
 * name and version from NAME and VERSION; the file lives in UDISKPATH + "KTV_VOD/db/" because
 * SingsKtvApplication initialises FlowManager with a FileDatabaseContext on that folder.
 */
public class KtvDatabase {

    public static final String NAME = "KtvDatabase";

    public static final int VERSION = 1;
}
