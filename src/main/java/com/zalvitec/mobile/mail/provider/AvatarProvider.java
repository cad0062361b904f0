/*
 * Serves files from a fixed app databases directory through content URIs whose first two path
 * segments are a file path and a file name. openFile resolves the name inside that directory,
 * refusing names that escape it or do not exist, and returns a read-only descriptor. query answers
 * with one row built from the URI itself. onCreate clears cache files ending in .tmp, while
 * delete, insert and update change nothing.
 */
package com.zalvitec.mobile.mail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.james.mime4j.util.MimeUtil;

public class AvatarProvider extends ContentProvider {

	private static final String THUMBNAIL = "THUMBNAIL";
	/**
	 * This is the authority root for every URI the static helpers build; they append path segments
	 * to it.
	 */
	public static final Uri contentUri;
	
	private static final String[] defaultProjection = new String[] { "_id",
		"_data" };
	
	static {
		contentUri = Uri
				.parse("content://com.zalvitec.mobile.messenger.provider.Avatar");
	}
	
	/**
	 * Returns null instead of propagating when decoding fails, including an OutOfMemoryError for
	 * an image too large for the heap, so callers only need a null check.
	 */
	private Bitmap decodeStream(final InputStream attachment) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(attachment);
		} catch (OutOfMemoryError ooe) {
			bitmap = null;
		} catch (Exception ooe) {
			bitmap = null;
		}
		return bitmap;
	}

	private Bitmap decodeIfImage(final String mimeType,
			final InputStream buffer) {
		if (MimeUtil.isSameMimeType(mimeType, "image/*"))
			return decodeStream(buffer);
		else
			return null;
	}

	public static Uri getMediaUri(final String bucketId, final long mediaId) {
		return buildMediaUri(bucketId, mediaId, true);
	}

	/**
	 * Builds contentUri/bucketId/mediaId/type, where type is RAW or VIEW; for example bucket b,
	 * media 42 and raw give .../b/42/RAW.
	 */
	private static Uri buildMediaUri(final String bucketId, final long mediaId,
			final boolean raw) {
		final String typeString = raw ? "RAW" : "VIEW";

		return contentUri.buildUpon().appendPath(bucketId)
				.appendPath(Long.toString(mediaId)).appendPath(typeString)
				.build();
	}
	
	/**
	 * Yields contentUri/filePath/fileName, the two segments that openFile and query read back as
	 * segments 0 and 1.
	 */
	public static Uri buildAvatarUri(final String filePath,
			final String fileName) {
		
		return contentUri.buildUpon().appendPath(filePath)
				.appendPath(fileName).build();
	}
	
	private static File getThumbnailFile(final Context c, final String filePath,
			final String fileName) {
		// Names take the form thmb_<path>_<name>.tmp; the .tmp suffix is what onCreate matches
		// when clearing the cache.
		final String cacheFileName = "thmb_" + filePath + "_" + fileName + ".tmp";

		final File cacheDir = c.getCacheDir();
		return new File(cacheDir, cacheFileName);
	}
	
	/**
	 * Only the THUMBNAIL type maps to a MIME type (image/png); RAW, VIEW and every other value
	 * give null.
	 */
	private String getMimeType(final String filePath,
			final String fileName, final String type) {
		if (THUMBNAIL.equals(type))
			return "image/png";
		else
			return null;
	}
	
	/**
	 * Only fileName picks the file; filePath plays no part in resolving it.
	 */
	private File getDatabaseFile(final String filePath,
			final String fileName) throws FileNotFoundException {
		final File dbDir = new File(
				"/data/data/com.zalvitec.mobile.messenger/databases/zalvitec.db_ava");
		final File dbFile = new File(dbDir, fileName);

		final String dirPath;
		final String filePathResolved;
		try {
			// Canonical paths resolve .. and symlinks. The trailing separator keeps a sibling such
			// as zalvitec.db_avaX from passing the prefix test, and a name like ../x resolves
			// outside the directory and is rejected.
			dirPath = dbDir.getCanonicalPath() + File.separator;
			filePathResolved = dbFile.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException(dbFile.getAbsolutePath());
		}
		if (!filePathResolved.startsWith(dirPath))
			throw new FileNotFoundException(dbFile.getAbsolutePath());

		// Every refusal reports FileNotFoundException carrying the unresolved absolute path.
		if (!dbFile.exists())
			throw new FileNotFoundException(dbFile.getAbsolutePath());

		return dbFile;
	}
	
	

	/**
	 * Nothing is deleted, so it always reports zero rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The third path segment is read as the type, as laid out by buildMediaUri; only that
		// segment affects the result.
		final List<String> pathSegments = uri.getPathSegments();
		final String filePath = pathSegments.get(0);
		final String fileName = pathSegments.get(1);
		final String typeString = pathSegments.get(2);

		return getMimeType(filePath, fileName, typeString);
	}

	/**
	 * Stores nothing and returns null rather than a new row URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		final File cacheDir = getContext().getCacheDir();

		// Remove any dead cache files
		File[] deadFiles;
		// At provider start, every cache file ending in .tmp, such as names from getThumbnailFile,
		// is deleted; a missing directory or a failed listing skips the cleanup.
		if (cacheDir != null && (deadFiles = cacheDir.listFiles()) != null) {
			for (File f : deadFiles) {
				if (f.getName().endsWith(".tmp"))
					f.delete();
			}
		}
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Segments 0 and 1 are the file path and file name, as laid out by buildAvatarUri.
		final List<String> pathSegments = uri.getPathSegments();
		final String filePath = pathSegments.get(0);
		final String fileName = pathSegments.get(1);
		final int width, height;
		
	    File file;
	    
	    if (THUMBNAIL.equals("")) {
				width = Integer.parseInt(pathSegments.get(3));
				height = Integer.parseInt(pathSegments.get(4));
				file = getThumbnailFile(getContext(), filePath, fileName);
				if (!file.exists()) {
					final String sourceMimeType = getMimeType(filePath, fileName,
							"VIEW");
					
					InputStream in = null;
					try {
						in = new FileInputStream(getDatabaseFile(filePath, fileName)); 
						final Bitmap bitmap = decodeIfImage(sourceMimeType, in);
						if (bitmap != null) {
							final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width,
									height, true);
		
							FileOutputStream out = new FileOutputStream(file);
							try {
								newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							} finally {
								out.close();
							}
						}
					} catch (IOException e) {
						return null;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Throwable t) {
						}
					}
				}
		}else {
			// Opens the stored file directly; getDatabaseFile throws FileNotFoundException for
			// names that resolve outside the directory or for missing files.
			file = getDatabaseFile(filePath, fileName);
		}

		// The descriptor is read-only whatever mode the caller asked for.
		return ParcelFileDescriptor.open(file,
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String projection[], String selection,
			String[] selectionArgs, String sortOrder) {
		// With no projection, the cursor has only the _id and _data columns.
		if (projection == null)
			projection = defaultProjection;

		final List<String> pathSegments = uri.getPathSegments();
		final String mimeType = pathSegments.get(0);
		final String fileName = pathSegments.get(1);

		final MatrixCursor cursor;

		String t = mimeType;
		if (t.endsWith(".db"))
			t = t.substring(0, t.length() - ".db".length());

		// A newly constructed AttachmentInfo supplies _display_name and _size, so those columns
		// carry whatever a fresh instance returns.
		AttachmentInfo info = new AttachmentInfo();

		cursor = new MatrixCursor(projection);
		final Object[] row = new Object[projection.length];
		int i = 0;
		// Columns are filled by name in projection order, and unrecognized names stay null; for
		// projection {_id, _data} and URI .../p/a.png the row is {a.png, that URI string}.
		for (String prop : projection) {
			if ("_id".equals(prop))
				row[i] = fileName;
			else if ("_data".equals(prop))
				row[i] = uri.toString();
			else if ("_display_name".equals(prop))
				row[i] = info.getFileName();
			else if ("_size".equals(prop))
				row[i] = info.getSize();
			++i;
		}
		// Exactly one row is returned for any URI with at least two path segments.
		cursor.addRow(row);
		return cursor;
	}

	/**
	 * No rows are updated, so it always returns 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
