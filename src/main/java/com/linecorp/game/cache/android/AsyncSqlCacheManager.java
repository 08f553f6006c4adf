package com.linecorp.game.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A two-level cache. Reads try memory, then SQLite. Writes update memory and a pending map, which
 * a background thread flushes every 5 s in one transaction.
 */
public class AsyncSqlCacheManager implements CacheManager {
	private static final String TAG = "AsyncSqlCacheManager";

	private static final int IN_MEMORY_CACHE_EXPIRE_DELAY_s = 60;
	private static final String LocalCachingDataPrefix = "LocalCacheManager";

	private static final int ASYNC_WRITER_PERIOD_s = 5;

	private static final String TABLE_NAME = "kvstore";
	private static final String KEY_COLUMN = "key";
	private static final String VALUE_COLUMN = "value";
	private static final String[] PROJECTION = {VALUE_COLUMN};
	private static final String PK_WHERE_CLAUSE = KEY_COLUMN + " = ?";
	/**
	 * Entries expire 60 s after last access and are then reloaded from SQLite.
	 */
	private final Cache<String, Object> inmem_cache = CacheBuilder.newBuilder().expireAfterAccess(IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).build();
	/**
	 * Pending writes, keyed by cache key. A later write to the same key replaces the earlier one,
	 * so only the latest value is flushed. Guarded by locking on itself.
	 */
	private final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().build();
	private Object signal_safe_point = new Object();
	/** Stands for a null write, in memory and in the queue; the writer stores no value for it. */
	private static final Object NO_VALUE = new Object();
	@Nonnull
	private Gson gson = new Gson();

	private SQLiteDatabase db;

	static class CacheDBHelper extends SQLiteOpenHelper {
		// If you change the database schema, you must increment the database version.
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "lgc-cache.db";

		public CacheDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = MessageFormat.format("CREATE TABLE {0} ( {1} TEXT PRIMARY KEY, {2} TEXT)", AsyncSqlCacheManager.TABLE_NAME,
					AsyncSqlCacheManager.KEY_COLUMN, AsyncSqlCacheManager.VALUE_COLUMN);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade policy is
			// to simply to discard the data and start over
			String sql = MessageFormat.format("DROP TABLE IF EXISTS {0}", AsyncSqlCacheManager.TABLE_NAME);
			db.execSQL(sql);
			onCreate(db);
		}
	}

	AsyncSqlCacheManager(Context context) {
		LGEnsure.logParams(TAG, "new AsyncSqlCacheManager", "context", context);
		// Opening the database runs onCreate or onUpgrade on the calling thread the first time.
		db = (new CacheDBHelper(context)).getWritableDatabase();
		// start thread
		new AsyncCacheWriterThread().start();
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable public <T> T readLocalCachingData(String cacheKey, Class<T> clazz) {
		String key = makeCacheKey(cacheKey);

		// the key string is interned, so this locks per cache key
		synchronized (key) {
			Object ret = inmem_cache.getIfPresent(key);
			if (ret != null) {
				Log.d(TAG, "read through in memory cache for key: " + key);
				// Throws ClassCastException if the key was last written with a different type.
				return ret == NO_VALUE ? null : clazz.cast(ret);
			}

			Log.d(TAG, "read through sqlite db for key: " + key);
			String where_clause_args[] = { key };
			Cursor c = db.query(TABLE_NAME, PROJECTION, PK_WHERE_CLAUSE, where_clause_args, null, null, null);
			String stored;
			try {
				// A missing row gives "", which skips parsing. A missing row and unparsable JSON
				// both return null.
				stored = c.moveToFirst()?c.getString(0):"";
			} finally {
				c.close();
			}
			Log.d(TAG, "raw data:(key=>" + key + "): " + stored);
			T obj = null;
			if (stored != null && stored.length() > 0) {
				try {
					obj = gson.fromJson(stored, clazz);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			// Only non-null results are kept in memory, so a miss queries SQLite again on every
			// read.
			if (obj != null) {
				inmem_cache.put(key, obj);
			}

			return obj;
		}
	}

	@Override
	public <T> void writeLocalCachingData(String cacheKey, @Nullable T towrite) {
		String key = makeCacheKey(cacheKey);

		synchronized (key) {
			// this value may out of date since we're doing lazy sync
			Object in_cache = inmem_cache.getIfPresent(key);

			// A null value is kept as NO_VALUE, which reads as a miss.
			Object value = towrite == null ? NO_VALUE : towrite;

			// An equal value already in memory is not queued, so repeated identical writes cause
			// no database work.
			if (in_cache == null || !value.equals(in_cache)) {
				inmem_cache.put(key, value);
				// Locks are taken in the order key, then waiting_write. The writer thread takes
				// only waiting_write, so the two cannot wait on each other.
				synchronized (waiting_write) {
					waiting_write.put(key, value);
				}
			}
		}
	}

	private String makeCacheKey(String key ) {
		// intern() makes equal keys one shared object, so synchronized(key) serializes access per
		// key; for example "abc" becomes "LocalCacheManager_abc".
		return (LocalCachingDataPrefix + "_" + key).intern();
	}

	// blocks until the writer thread reaches its next safe point
	@Override
	public void sync() throws InterruptedException {
		synchronized (signal_safe_point) {
			// Wakes on the writer's notifyAll at the end of the next cycle, with every other
			// waiting caller.
			signal_safe_point.wait();
		}
	}

	private class AsyncCacheWriterThread extends Thread {
		private final String TAG = AsyncSqlCacheManager.TAG + "#AsyncWriter";
		private final Gson gson = new Gson();

		@Override
		public void run() {
			while (true) {
				try {
					// 5 * 1000 = 5000 ms between flush cycles.
					sleep(ASYNC_WRITER_PERIOD_s * 1000);
				} catch (InterruptedException e) {
				}
				
				Map<String, Object> next_write;
				synchronized (waiting_write) {
					// The map is copied and cleared under the lock, so callers can keep queueing
					// while the transaction runs outside it.
					next_write = ImmutableMap.copyOf(waiting_write.asMap());
					waiting_write.invalidateAll();
				}
				
				if (next_write.size() != 0) {
					db.beginTransaction();
					for (Map.Entry<String, Object> e: next_write.entrySet()) {
						String key = e.getKey();
						Object towrite = e.getValue();
						// A key queued again after the copy has a newer value, which the next
						// cycle writes; the older one is skipped.
						if (waiting_write.getIfPresent(key) != null) {
							Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
							continue;
						}

						Log.d(TAG, "writing cache for key: " + key);
						// A value that cannot be serialised or stored is dropped alone; the
						// others are still committed and the writer goes on.
						try {
							String text = towrite == NO_VALUE ? null : gson.toJson(towrite);
							
							Log.i(TAG, "value key:" + key + ", text: " + text);
							ContentValues cv = new ContentValues();
							cv.put(KEY_COLUMN, key);
							cv.put(VALUE_COLUMN, text);
							
							// CONFLICT_REPLACE turns the insert into an upsert on the key primary key.
							db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
						} catch (RuntimeException ex) {
							Log.e(TAG, "could not write cache for key: " + key, ex);
						}
					}
					db.setTransactionSuccessful();
					// endTransaction commits only because setTransactionSuccessful ran first.
					db.endTransaction();
				}
				
				// entering safe point
				synchronized (signal_safe_point) {
					signal_safe_point.notifyAll();
				}
			}
		}
	}
}
