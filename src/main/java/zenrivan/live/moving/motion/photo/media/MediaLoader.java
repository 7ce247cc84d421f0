/*
 * Reads every non-GIF image from the external media store, newest taken first, and hands the
 * result to a MediaLoadCallback on the calling thread. Each row becomes a Member carrying its
 * bucket name, file path and numeric id, and is tallied into an Album per bucket name. Album 0 is
 * an all-photos entry added before the query.
 */
package zenrivan.live.moving.motion.photo.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import zenrivan.live.moving.motion.photo.R;
import zenrivan.live.moving.motion.photo.editing.Album;
import zenrivan.live.moving.motion.photo.editing.Member;

import java.util.ArrayList;
import java.util.List;

public class MediaLoader {

    /**
     * Returns the first album whose name equals the title, or -1 when none does; the search is
     * linear, so each row costs up to one pass over the albums.
     */
    private static int findAlbumIndex(List<Album> albums, String title) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getName().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public static void loadMedia(Context context, MediaLoadCallback callback) {
        List<Member> imagesList = new ArrayList<>();
        List<Album> albumList = new ArrayList<>();
        albumList.add(new Album(context.getString(R.string.album_list_all_photos), 0));
        String[] projection = {"bucket_display_name", "_data", "_id"};
        // The GIF MIME type fills the selection placeholder, so GIFs are left out.
        String[] selectionArgs = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif")};
        Cursor images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "mime_type!=?", selectionArgs, "datetaken DESC");

        // A null or empty cursor ends in onNoMedia; otherwise the cursor is closed before
        // onMediaLoaded is called.
        if (images != null && images.getCount() > 0) {
            if (images.moveToFirst()) {
                int titleIndex = images.getColumnIndex("bucket_display_name");
                int filePathIndex = images.getColumnIndex("_data");
                int idIndex = images.getColumnIndex("_id");

                do {
                    String albumTitle = images.getString(titleIndex);
                    String path = images.getString(filePathIndex);
                    String index = images.getString(idIndex);
                    Member mediaImage = new Member();
                    mediaImage.setTitle(albumTitle);
                    mediaImage.setKey(path);
                    mediaImage.setIndex(Integer.valueOf(index));
                    int albumIndex = findAlbumIndex(albumList, albumTitle);
                    // A first sighting starts the album at 1; for example buckets Camera, Camera,
                    // Screenshots end as all photos 3, Camera 2, Screenshots 1.
                    if (albumIndex < 0) {
                        albumList.add(new Album(albumTitle, 1));
                    } else {
                        albumList.get(albumIndex).incrementCount();
                    }

                    // the first album counts every image
                    albumList.get(0).incrementCount();
                    imagesList.add(mediaImage);
                } while (images.moveToNext());
            }

            images.close();
            callback.onMediaLoaded(imagesList, albumList);
        } else {
            if (images != null) {
                images.close();
            }
            callback.onNoMedia();
        }
    }
}
