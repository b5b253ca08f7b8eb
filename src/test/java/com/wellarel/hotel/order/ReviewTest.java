/*
 * Exercises writing a review and the my-reviews screen for user 10002, whose stay 5001 awaits a
 * review. The review screen needs stars and text before it submits; photos are added through the
 * grid's add cell, a dialog option and a document pick whose result is fed back by hand, each
 * upload ending with its progress dialog closed and a toast. The my-reviews screen adds a tab's
 * fragment to its container the first time that tab opens, so a fragment's index follows the order
 * tabs were opened, not their place in the nav bar. Server checks read the comments list and order
 * 5001's status.
 */
package com.wellarel.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import backend.State;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.MyCommentActivity;
import com.wellarel.hotel.activity.OrderDetailActivity;
import com.wellarel.hotel.activity.SubmitCommentActivity;

/** Jobs 38 and 39: review a stay with stars, text and photos; my reviews. Li Si (10002) has stayed in order 5001. */
public class ReviewTest extends OrderScreens {

    @Test
    public void reviewAStayWithStarsTextAndUpToFourPhotos() throws Exception {
        logIn("13800000002", "123456");
        SubmitCommentActivity s = start(SubmitCommentActivity.class, new Intent().putExtra("orderid", "5001"));
        // Nothing rated yet: stars are checked before text.
        clickForToast(s.findViewById(R.id.submit), "请对订单进行星级评价!");
        rate(s, 5, 4);
        clickForToast(s.findViewById(R.id.submit), "请填写评价内容!");
        type(s, R.id.et_comment_content, "房间干净，服务周到");
        // The counter shows the 9 characters typed, out of 500.
        assertEquals("9/500", text(s, R.id.sc_comment_words));

        GridView photos = s.findViewById(R.id.upload_pic_view);
        for (int i = 1; i <= 4; i++) {
            // While fewer than four photos exist the add cell is the last cell; clicking it opens
            // the photo source dialog.
            photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photograph).performClick();
            IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            // A MediaStore picture comes back as a media-documents URI, the form a document picker
            // gives.
            shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(s)));
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
            // Each upload adds a photo before the add cell until four fill the grid: i = 1 gives 2
            // cells, i = 3 gives 4, and i = 4 gives min(5, 4) = 4 with the add cell gone.
            assertEquals(Math.min(i + 1, 4), photos.getAdapter().getCount());
        }
        // Row 3 is the fourth photo, so it shows a delete button.
        assertEquals(View.VISIBLE, row(photos, 3).findViewById(R.id.grid_item_delete).getVisibility());
        row(photos, 0).findViewById(R.id.grid_item_delete).performClick();
        // Deleting the first photo leaves three, and row 3 is the add cell again, without a delete
        // button.
        assertEquals(View.GONE, row(photos, 3).findViewById(R.id.grid_item_delete).getVisibility());

        s.findViewById(R.id.submit).performClick();
        await(s::isFinishing);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // Result code 1 on success; the stored comment keeps the service and description stars and
        // the three photos left.
        assertEquals(1, shadowOf(s).getResultCode());
        State.Comment c = server.state().comments.get(server.state().comments.size() - 1);
        assertEquals("房间干净，服务周到 5 4 3", c.content + " " + c.kfstars + " " + c.remarkstars + " " + c.images.size());
        // Reviewing moves order 5001 to status 5.
        assertEquals(5, server.state().order("5001").status);
    }

    @Test
    public void aReviewWithMarkupIsSavedAsTyped() throws Exception {
        logIn("13800000002", "123456");
        SubmitCommentActivity s = start(SubmitCommentActivity.class, new Intent().putExtra("orderid", "5001"));
        rate(s, 5, 4);
        type(s, R.id.et_comment_content, "床<大>&软");
        clickForToast(s.findViewById(R.id.submit), "评论成功!");
        // The text comes back as typed, with the angle brackets and ampersand.
        assertEquals("床<大>&软", server.state().comments.get(server.state().comments.size() - 1).content);
    }

    @Test
    public void myReviewsLoadTheNextPageAtTheEnd() throws Exception {
        // 19 more reviews of user 10002 on room 3011, beside the two already there, make 21.
        for (int i = 0; i < 19; i++) {
            State.Comment c = new State.Comment();
            c.id = "c" + i;
            c.userid = "10002";
            c.sellerid = "301";
            c.productid = "3011";
            c.time = "2024-04-01 10:00";
            server.state().comments.add(c);
        }
        logIn("13800000002", "123456");
        MyCommentActivity m = start(MyCommentActivity.class, new Intent());
        ((ViewGroup) m.findViewById(R.id.mycomment_navbar)).getChildAt(2).performClick();
        // The reviewed tab is the second opened, so its fragment is at index 1.
        ListView reviewed = list(m, R.id.mycomment_container, 1);
        assertEquals(20, reviewed.getAdapter().getCount());
        reviewed.setSelection(19);
        // Selecting the last row sends a second list request; the server log counts both.
        await(() -> server.log().stream().filter(l -> l.startsWith("spcommentlist")).count() == 2);
        // The second page adds the 21st review.
        assertEquals(21, reviewed.getAdapter().getCount());
    }

    @Test
    public void leavingMyReviewsBeforeTheOrdersArrive() throws Exception {
        logIn("13800000002", "123456");
        leaveBeforeTheAnswers(() -> Robolectric.buildActivity(MyCommentActivity.class, new Intent()).setup());
    }

    @Test
    public void aPhotoPickedFromTheDownloadsIsUploaded() throws Exception {
        logIn("13800000002", "123456");
        SubmitCommentActivity s = start(SubmitCommentActivity.class, new Intent().putExtra("orderid", "5001"));
        // A document URI of the downloads provider rather than the media one, which must upload as
        // well.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:7");
        // The content resolver serves the seed photo for that URI.
        shadowOf(s.getContentResolver()).registerInputStream(picked, getClass().getResourceAsStream("/backend/photo.png"));
        GridView photos = s.findViewById(R.id.upload_pic_view);
        // With no photos the grid has only the add cell, at position 0.
        photos.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photograph).performClick();
        IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // One photo and the add cell.
        assertEquals(2, photos.getAdapter().getCount());
    }

    /** A new picture of the device's gallery (MediaStore), the seed's photo, as the document picker gives it. */
    private static Uri picture(Activity a) throws IOException {
        // Inserts a MediaStore row, writes the photo to the file path its DATA column gives, and
        // returns a media-documents URI made of "image:" and the row id.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        Uri row = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String[] path = {MediaStore.Images.Media.DATA};
        try (Cursor c = a.getContentResolver().query(row, path, null, null, null)) {
            c.moveToFirst();
            Path file = Path.of(c.getString(0));
            // The file must exist at the path MediaStore reports, so its parent directories are
            // made first.
            Files.createDirectories(file.getParent());
            Files.write(file, ReviewTest.class.getResourceAsStream("/backend/photo.png").readAllBytes());
        }
        return DocumentsContract.buildDocumentUri("com.android.providers.media.documents",
                "image:" + ContentUris.parseId(row));
    }

    @Test
    public void myReviewsAllToReviewAndReviewed() throws Exception {
        logIn("13800000002", "123456");
        MyCommentActivity m = start(MyCommentActivity.class, new Intent());
        ListView all = list(m, R.id.mycomment_container, 0);
        // Only order 5001, still to review.
        assertEquals(1, all.getAdapter().getCount());
        assertEquals("广州天河酒店 豪华大床房 去评价", text(row(all, 0), R.id.item_text_name) + " "
                + text(row(all, 0), R.id.item_text_title) + " " + text(row(all, 0), R.id.item_btn_comment));
        all.performItemClick(null, 0, 0);
        Intent detail = started(m, OrderDetailActivity.class);
        // Tapping the row opens the detail of stay 5001, type 2.
        assertEquals("5001 2", detail.getStringExtra("id") + " " + detail.getIntExtra("type", 0));

        row(all, 0).findViewById(R.id.item_btn_comment).performClick();
        SubmitCommentActivity s = start(SubmitCommentActivity.class, started(m, SubmitCommentActivity.class));
        rate(s, 3, 3);
        type(s, R.id.et_comment_content, "还可以");
        s.findViewById(R.id.submit).performClick();
        // The button turns to 已评价 and is disabled once the review is in.
        await(() -> text(row(all, 0), R.id.item_btn_comment).equals("已评价"));
        assertFalse(row(all, 0).findViewById(R.id.item_btn_comment).isEnabled());

        ((ViewGroup) m.findViewById(R.id.mycomment_navbar)).getChildAt(1).performClick();
        // The to-review tab is empty now, so getItem(0) gives null.
        assertNull(list(m, R.id.mycomment_container, 1).getAdapter().getItem(0));
        ((ViewGroup) m.findViewById(R.id.mycomment_navbar)).getChildAt(2).performClick();
        ListView reviewed = list(m, R.id.mycomment_container, 2);
        // The two reviews already there plus the one just written, which comes first.
        assertEquals(3, reviewed.getAdapter().getCount());
        View mine = row(reviewed, 0);
        assertEquals("广州天河酒店 小** 还可以", text(mine, R.id.item_text_name) + " "
                + text(mine, R.id.item_comment_name) + " " + text(mine, R.id.item_comment_user_content));
        assertEquals(3, (int) ((RatingBar) mine.findViewById(R.id.item_comment_service_rating)).getRating());
        // No photos were added, so the grid is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void myReviewsShowOneListAfterTheScreenIsRecreated() throws Exception {
        logIn("13800000002", "123456");
        MyCommentActivity m = Robolectric.buildActivity(MyCommentActivity.class, new Intent()).setup().recreate().get();
        list(m, R.id.mycomment_container, 0);
        // Recreating must leave a single fragment in the container.
        assertEquals(1, ((ViewGroup) m.findViewById(R.id.mycomment_container)).getChildCount());
    }
}
