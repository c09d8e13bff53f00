// Stand-in for MagicShow's FaceDetectListener (com.zero.magicshow, a camera library not served
// by a registry): told how many faces the preview shows.
package com.zero.magicshow.face.listener;

public interface FaceDetectListener {
    void onFaceDetected(boolean isDetecting, int numOfFaces);
}
