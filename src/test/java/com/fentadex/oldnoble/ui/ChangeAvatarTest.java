/*
 * Signs in, opens ChangeAvatar, picks the third of the eight woman avatars and confirms with the
 * header button. It then checks the success toast, the avatar saved on the stub user, the
 * SP_Avatar value in SharedPreferences and that the screen closes.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A picked avatar is PUT to userAvatar, stored and the screen closes. */
public class ChangeAvatarTest extends StubbedTest {

    @Test
    public void pickedAvatarIsSavedOnTheBackendAndStored() {
        String userId = signIn("13800138001");
        ChangeAvatar screen = start(ChangeAvatar.class, new Intent());
        GridView woman = screen.findViewById(R.id.choose_grid_woman);
        assertEquals(8, woman.getAdapter().getCount());
        // Grid position 2 is the third item, and it maps to the file A03.png in the URL checked
        // below.
        clickItem(woman, 2);
        screen.findViewById(R.id.head_rignt).performClick();

        waitForToast("修改成功。");
        String avatar = "http://pic.cardservice.example/UserAvatar/A03.png";
        assertEquals(avatar, BackendStub.user(userId).get("avatar").getAsString());
        assertEquals(avatar, RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE",
                Context.MODE_PRIVATE).getString("SP_Avatar", ""));
        assertTrue(screen.isFinishing());
    }
}
