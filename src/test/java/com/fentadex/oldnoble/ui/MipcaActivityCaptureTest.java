/*
 * Builds an NV21 camera frame that holds a QR code for a service number and feeds it to
 * MipcaActivityCapture's preview callback. The capture screen must open RegistForFree with that
 * number and release the camera. RegistForFree then shows the number locked in a disabled field,
 * and a full registration with an SMS captcha stores it as the new user's agentCode.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.userui.RegistForFree;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** A camera preview frame holding a service number's QR code opens RegistForFree with it locked in, and the
 *  registration carries it. */
public class MipcaActivityCaptureTest extends StubbedTest {

    /** An NV21 frame: the QR code as luminance (black 0, white 255), then neutral chroma. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // The code is a square three quarters of the shorter side, centred in the frame. For a
        // 640x480 preview, side is 360, left is 140 and top is 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds width*height luminance bytes followed by half as many interleaved
        // chroma bytes, so 1.5 bytes per pixel.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 128 leaves the chroma neutral; the loop then overwrites every luminance
        // byte.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only pixels inside the square that are set in the matrix are black, so the
                // margin around the code stays white.
                boolean black = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void qrCodeFrameOpensRegistForFreeWithLockedServiceNumber() throws Exception {
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, new Intent());
        // The camera is read from the private field by reflection, so the test drives the same
        // instance the screen opened.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized from the camera's own preview size, so its dimensions match what the
        // decoder expects.
        shadowOf(camera).invokePreviewCallback(nv21Frame("880123", size.width, size.height));

        Intent next = waitForStarted(capture);
        assertEquals(RegistForFree.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("key"));
        assertEquals("880123", next.getStringExtra("result"));
        // After a successful scan the camera is released and the capture screen finishes.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(capture.isFinishing());

        RegistForFree regist = start(RegistForFree.class, next);
        EditText shop = (EditText) regist.findViewById(R.id.regist_shop);
        assertEquals("880123", shop.getText().toString());
        assertFalse(shop.isEnabled());

        // registering with it leaves the scanned number on the new user
        ((EditText) regist.findViewById(R.id.regist_phone)).setText("13900139001");
        regist.findViewById(R.id.getverfication_id).performClick();
        // The captcha is issued asynchronously, so the test waits until the stub holds a REGISTER
        // captcha for the phone and then types it.
        waitUntil(() -> BackendStub.lastCaptcha("13900139001", "REGISTER") != null);
        ((EditText) regist.findViewById(R.id.regist_verfication))
                .setText(BackendStub.lastCaptcha("13900139001", "REGISTER"));
        ((EditText) regist.findViewById(R.id.regist_pwd)).setText("abc123");
        regist.findViewById(R.id.regist_btn).performClick();
        waitForStarted(regist);
        // The new user's id is read from SP_USERID, which is written once registration succeeds.
        String userId = regist.getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).getString("SP_USERID", "");
        assertEquals("880123", BackendStub.user(userId).get("agentCode").getAsString());
    }
}
