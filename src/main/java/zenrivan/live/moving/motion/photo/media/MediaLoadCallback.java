/*
 * Receives the result of a media scan: either no images were found, or the image list with its
 * albums.
 */
package zenrivan.live.moving.motion.photo.media;

import zenrivan.live.moving.motion.photo.editing.Album;
import zenrivan.live.moving.motion.photo.editing.Member;

import java.util.List;

public interface MediaLoadCallback {
    void onNoMedia();
    void onMediaLoaded(List<Member> mediaImages, List<Album> albums);
}
