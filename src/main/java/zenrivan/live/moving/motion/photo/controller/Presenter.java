/*
 * Contract for tool controllers: show builds editing UI, dismiss removes it.
 */
package zenrivan.live.moving.motion.photo.controller;

import zenrivan.live.moving.motion.photo.editing.Document;

public interface Presenter {
    void show(Document item);
    void dismiss();
}
