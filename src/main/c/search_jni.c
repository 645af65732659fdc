/*
 * search_jni: the song and singer search engine behind com.calvilix.imi.ktv.attrs.DbSqlManager.
 *
 * It reads the catalogue database that the Java side reads too,
 * SingsKtvApplication.UDISKPATH + "KTV_VOD/db/vod_foreign_shu.db" (tables songs and singers).
 * Search/Search1 run the query their arguments select and keep the rows; GetText/GetText1 return
 * row i as "|"-separated fields, in the order DbSqlManager.parseSongDetail/parseSongInfo read them.
 * UpdateRecorder writes back a record in the order SongCatalog.buildUpdateString builds it.
 */
#include <jni.h>
#include <pthread.h>
#include <sqlite3.h>
#include <stdlib.h>
#include <string.h>

#define DB_FILE "KTV_VOD/db/vod_foreign_shu.db"

/* GetText record: fields 1..26 as in the update record, then HD (27), MOVIE, MEDIAARRAY. */
static const char *SONG_COLUMNS[] = {
    "SONGBM", "SONGNAME", "ZS", "SINGER", "SONGTYPE", "LANG", "ServerName", "PATH", "FILENAME",
    "SPELL", "VOLUME", "MAXVOL", "MINVOL", "MUSICTRACK", "CHOURS", "EXIST", "NEWSONG", "STROKE",
    "BRIGHTNESS", "SATURATION", "CONTRAST", "ORDERTIMES", "MEDIAINFO", "CLOUD", "CLOUDDOWN",
    "CLOUDPLAY", "HD", "MOVIE", "MEDIAARRAY"};
/* UpdateRecorder record (SongCatalog.buildUpdateString): MOVIE before HD. */
static const char *UPDATE_COLUMNS[] = {
    "SONGBM", "SONGNAME", "ZS", "SINGER", "SONGTYPE", "LANG", "ServerName", "PATH", "FILENAME",
    "SPELL", "VOLUME", "MAXVOL", "MINVOL", "MUSICTRACK", "CHOURS", "EXIST", "NEWSONG", "STROKE",
    "BRIGHTNESS", "SATURATION", "CONTRAST", "ORDERTIMES", "MEDIAINFO", "CLOUD", "CLOUDDOWN",
    "CLOUDPLAY", "MOVIE", "HD", "MEDIAARRAY"};
#define SONG_FIELDS 29
/* GetText1 record: [1] ID, [2] Name, [3] Type, [5] Picture, [7] SongsCount, [8] PINYIN. */
static const char *SINGER_COLUMNS[] = {
    "ID", "Name", "Type", "Nationality", "Picture", "Visible", "SongsCount", "PINYIN", "Strokes",
    "zs", "ordertimes"};
#define SINGER_FIELDS 11

typedef struct {
    char **rows;
    int count;
} Result;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static sqlite3 *db;
static char *db_path;
static Result songs, singers;

static void clear(Result *r) {
    for (int i = 0; i < r->count; i++) free(r->rows[i]);
    free(r->rows);
    r->rows = NULL;
    r->count = 0;
}

/* Opens the catalogue under the app's current UDISKPATH; 1 when it is open. */
static int open_db(JNIEnv *env) {
    jclass app = (*env)->FindClass(env, "com/calvilix/ktv/SingsKtvApplication");
    if (app == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jfieldID fid = (*env)->GetStaticFieldID(env, app, "UDISKPATH", "Ljava/lang/String;");
    jstring root = fid ? (jstring) (*env)->GetStaticObjectField(env, app, fid) : NULL;
    if (root == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    const char *r = (*env)->GetStringUTFChars(env, root, NULL);
    char *path = malloc(strlen(r) + sizeof(DB_FILE));
    strcpy(path, r);
    strcat(path, DB_FILE);
    (*env)->ReleaseStringUTFChars(env, root, r);
    if (db != NULL && strcmp(path, db_path) == 0) {
        free(path);
        return 1;
    }
    if (db != NULL) sqlite3_close(db);
    free(db_path);
    db = NULL;
    db_path = path;
    if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL) != SQLITE_OK) {
        sqlite3_close(db);
        db = NULL;
        return 0;
    }
    sqlite3_busy_timeout(db, 3000);
    return 1;
}

static char *java_string(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* A Java String from UTF-8 bytes (NewStringUTF would mangle 4-byte characters). */
static jstring utf8_string(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The condition of one song search mode, with one '?' for the key; NULL for no condition. */
static const char *song_condition(int mode) {
    switch (mode) {
        case 1: return "SONGBM = ?";
        case 2: case 18: return "SONGNAME LIKE '%' || ? || '%'";
        case 3: return "ZS = ?";
        case 4: return "SINGER = ?";
        case 5: return "SONGTYPE = ?";
        case 6: return "LANG = ?";
        case 10: return "SPELL LIKE ? || '%'";
        case 16: return "EXIST = ?";
        case 17: return "NEWSONG = ?";
        case 24: return "CLOUD = ?";
        default: return NULL;
    }
}

static const char *singer_condition(int mode) {
    switch (mode) {
        case 2: return "Name LIKE '%' || ? || '%'";
        case 4: return "singer_sex = ?";
        case 6: return "Nationality = ?";
        case 9: return "PINYIN LIKE ? || '%'";
        case 11: return "(Nationality IN ('1', '2') AND ? = '1')";
        case 12: return "? IN ('0', zs)"; /* zs "0" (the phone's singer list without a key): any length */
        default: return NULL;
    }
}

/* Runs SELECT columns FROM table WHERE base [AND cond(key)]... ORDER BY order into out. */
static int run(Result *out, const char *table, const char **columns, int ncol, const char *base,
               const char **conds, const char **keys, int nkeys, const char *order) {
    clear(out);
    size_t len = 256 + strlen(base) + strlen(order);
    for (int i = 0; i < ncol; i++) len += strlen(columns[i]) + 2;
    for (int i = 0; i < nkeys; i++) len += conds[i] ? strlen(conds[i]) + 8 : 0;
    char *sql = malloc(len);
    strcpy(sql, "SELECT ");
    for (int i = 0; i < ncol; i++) {
        if (i) strcat(sql, ", ");
        strcat(sql, columns[i]);
    }
    strcat(sql, " FROM ");
    strcat(sql, table);
    strcat(sql, " WHERE ");
    strcat(sql, base);
    for (int i = 0; i < nkeys; i++) {
        if (conds[i] == NULL) continue;
        strcat(sql, " AND ");
        strcat(sql, conds[i]);
    }
    strcat(sql, " ORDER BY ");
    strcat(sql, order);
    sqlite3_stmt *st;
    int rc = sqlite3_prepare_v2(db, sql, -1, &st, NULL);
    free(sql);
    if (rc != SQLITE_OK) return 0;
    int p = 1;
    for (int i = 0; i < nkeys; i++) {
        if (conds[i] != NULL) sqlite3_bind_text(st, p++, keys[i], -1, SQLITE_TRANSIENT);
    }
    int cap = 0;
    while (sqlite3_step(st) == SQLITE_ROW) {
        size_t rl = 2;
        for (int c = 0; c < ncol; c++) rl += sqlite3_column_bytes(st, c) + 1;
        char *row = malloc(rl), *w = row;
        *w++ = '|';
        for (int c = 0; c < ncol; c++) {
            const unsigned char *v = sqlite3_column_text(st, c);
            size_t vl = v ? strlen((const char *) v) : 0;
            memcpy(w, v ? (const char *) v : "", vl);
            w += vl;
            *w++ = '|';
        }
        *w = 0;
        if (out->count == cap) {
            cap = cap ? cap * 2 : 64;
            out->rows = realloc(out->rows, cap * sizeof(char *));
        }
        out->rows[out->count++] = row;
    }
    sqlite3_finalize(st);
    return out->count;
}

JNIEXPORT jint JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_Search(
        JNIEnv *env, jclass cls, jstring key, jint type, jstring key2, jint type2, jstring zs) {
    pthread_mutex_lock(&lock);
    int n = 0;
    if (open_db(env)) {
        const char *keys[3] = {java_string(env, key), java_string(env, key2), java_string(env, zs)};
        const char *conds[3] = {song_condition(type), song_condition(type2), "ZS = ?"};
        for (int i = 0; i < 3; i++) {
            if (keys[i][0] == 0) conds[i] = NULL; /* an empty key does not filter */
        }
        n = run(&songs, "songs", SONG_COLUMNS, SONG_FIELDS, "1 = 1", conds, keys, 3,
                "CAST(ORDERTIMES AS INTEGER) DESC, SONGBM");
        for (int i = 0; i < 3; i++) free((char *) keys[i]);
    } else {
        clear(&songs);
    }
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_Search1(
        JNIEnv *env, jclass cls, jstring key, jint type, jstring key2, jint type2) {
    pthread_mutex_lock(&lock);
    int n = 0;
    if (open_db(env)) {
        const char *keys[2] = {java_string(env, key), java_string(env, key2)};
        const char *conds[2] = {singer_condition(type), singer_condition(type2)};
        for (int i = 0; i < 2; i++) {
            if (keys[i][0] == 0) conds[i] = NULL;
        }
        n = run(&singers, "singers", SINGER_COLUMNS, SINGER_FIELDS,
                "CAST(SongsCount AS INTEGER) > 0", conds, keys, 2,
                "CAST(ordertimes AS INTEGER) DESC, ID");
        for (int i = 0; i < 2; i++) free((char *) keys[i]);
    } else {
        clear(&singers);
    }
    pthread_mutex_unlock(&lock);
    return n;
}

static jstring row_at(JNIEnv *env, Result *r, jint i) {
    pthread_mutex_lock(&lock);
    char *row = strdup(i >= 0 && i < r->count ? r->rows[i] : "");
    pthread_mutex_unlock(&lock);
    jstring s = utf8_string(env, row);
    free(row);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_GetText(
        JNIEnv *env, jclass cls, jint i) {
    return row_at(env, &songs, i);
}

JNIEXPORT jstring JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_GetText1(
        JNIEnv *env, jclass cls, jint i) {
    return row_at(env, &singers, i);
}

JNIEXPORT jint JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_GetDatabaseloadedFlag(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int loaded = open_db(env);
    pthread_mutex_unlock(&lock);
    return loaded;
}

/* Updates the song of the record's SONGBM with its non-empty fields (a record that does not carry a
 * column leaves it as it is), or inserts it when it is new. */
JNIEXPORT void JNICALL Java_com_calvilix_imi_ktv_attrs_DbSqlManager_UpdateRecorder(
        JNIEnv *env, jclass cls, jstring record) {
    char *rec = java_string(env, record);
    const char *fields[SONG_FIELDS];
    int n = 0;
    char *p = rec[0] == '|' ? rec + 1 : rec;
    while (n < SONG_FIELDS && *p) {
        char *end = strchr(p, '|');
        if (end) *end = 0;
        fields[n++] = p;
        if (!end) break;
        p = end + 1;
    }
    while (n < SONG_FIELDS) fields[n++] = "";
    pthread_mutex_lock(&lock);
    if (fields[0][0] && open_db(env)) {
        char sql[2048] = "UPDATE songs SET ";
        for (int i = 1; i < SONG_FIELDS; i++) {
            strcat(sql, UPDATE_COLUMNS[i]);
            strcat(sql, " = COALESCE(NULLIF(?, ''), ");
            strcat(sql, UPDATE_COLUMNS[i]);
            strcat(sql, i + 1 < SONG_FIELDS ? "), " : ") WHERE SONGBM = ?");
        }
        sqlite3_stmt *st;
        if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) == SQLITE_OK) {
            for (int i = 1; i < SONG_FIELDS; i++) sqlite3_bind_text(st, i, fields[i], -1, SQLITE_TRANSIENT);
            sqlite3_bind_text(st, SONG_FIELDS, fields[0], -1, SQLITE_TRANSIENT);
            sqlite3_step(st);
            sqlite3_finalize(st);
            if (sqlite3_changes(db) == 0) {
                strcpy(sql, "INSERT INTO songs (");
                for (int i = 0; i < SONG_FIELDS; i++) {
                    strcat(sql, UPDATE_COLUMNS[i]);
                    strcat(sql, i + 1 < SONG_FIELDS ? ", " : ") VALUES (");
                }
                for (int i = 0; i < SONG_FIELDS; i++) strcat(sql, i + 1 < SONG_FIELDS ? "?, " : "?)");
                if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) == SQLITE_OK) {
                    for (int i = 0; i < SONG_FIELDS; i++) sqlite3_bind_text(st, i + 1, fields[i], -1, SQLITE_TRANSIENT);
                    sqlite3_step(st);
                    sqlite3_finalize(st);
                }
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(rec);
}
