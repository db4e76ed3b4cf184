/*
 * Drives the lease-signing screens from end to end under Robolectric. Some tests use the lease
 * built in setUp and others use a PDF uploaded within the test. Each test starts an activity
 * through Navigator or a tap, builds the started intent into an activity, and then clicks, drags
 * and answers dialogs. It idles the main looper after these steps so that posted work runs before
 * the next assert. Screens that are started for a result are either driven directly or answered
 * with receiveResult. Asserts read state back through the entity references and through ApiCalls
 * READ_ITEM, so they see what the screens saved.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FilesFragmentTest;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsPresentImpl;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Signing a file sent to the user: "Lease" (one page) waits for Ann's two fields, then for
 * zoe@example.com's.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * Navigator starts activities on this application, and its shadow records them so that open()
     * can pick them up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BinderObject binder;
    /**
     * Held by id from setUp; the asserts read the file's signees and statuses through it after the
     * screens have acted.
     */
    private SignatureFile lease;
    /**
     * Set by open(). signBar, viewer and the drag steps all look up views in it, so open() must
     * run before them.
     */
    private MXStackActivity activity;

    /**
     * Sends CREATE_ITEM to the binder with the key-value pairs in the order given and returns the
     * item_id from the reply. setUp chains these ids, so each item points at items made before it.
     */
    private static String create(String binderId, Object... props) {
        return ApiCalls.send("CREATE_ITEM", binderId, props).getDatas().stringValueWithKey("item_id");
    }

    @Before
    public void setUp() {
        // The app delegate is set up first, and then Ann signs in, so the chat made next is
        // created as her.
        ApplicationDelegate.init(app);
        FilesFragmentTest.signIn("Ann");
        Answer<Chat> chat = new Answer<>();
        // chat.value is read on the next line, so the test depends on the answer having arrived by
        // the time this call returns.
        BelrazoSdk.start(app).createChatRepo().createGroupChat("Rent", chat);
        String binderId = chat.value.getId();
        binder = EntityBase.ref(binderId, binderId, BinderObject.class);
        // me is the current user's id in this chat, used both as the lease's creator and as Ann's
        // actor.
        String me = UserBinder.of(binderId).getId();
        // sign_status 20 is the value the later asserts expect to remain after a file is sent or
        // after a turn passes to the next signee.
        String leaseId = create(binderId, "type", "signature_file", "name", "Lease", "sign_status", 20, "creator_id", me);
        String page = create(binderId, "type", "page", "file_id", leaseId);
        // Ann is order 1 with actor me and status 2, while Zoe is order 2 with status 1 and only
        // an email. The tests treat index 0 of getOrderedSignees as Ann and index 1 as Zoe.
        String ann = create(binderId, "type", "signee", "signature_file_id", leaseId, "actor_id", me, "status", 2,
                "order_number", 1);
        String zoe = create(binderId, "type", "signee", "signature_file_id", leaseId, "status", 1, "order_number", 2,
                "anonymous_signee", true, "email", "zoe@example.com");
        // Ann's two elements are why the tips in fillsMyFieldsSubmitsAndHandsTheTurnOn ask for 2
        // items; the element tied to Zoe is not counted there.
        create(binderId, "type", "signature_element", "page_id", page, "signee_id", ann);
        create(binderId, "type", "signature_element", "page_id", page, "signee_id", ann);
        create(binderId, "type", "signature_element", "page_id", page, "signee_id", zoe);
        lease = EntityBase.ref(binderId, leaseId, SignatureFile.class);
    }

    /** Opens the lease to sign, as the signature set-up does once it is saved. */
    private void openToSign() {
        Navigator.navigateToSignAtFile(app, binder, lease, false);
        open();
    }

    private void open() {
        // Takes the next intent the application recorded as started, so each open() must follow
        // one start. It builds the activity through create, start and resume, then idles 200 ms so
        // that delayed main-thread posts run.
        activity = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private void tap(View view) {
        // Idles 200 ms after the click so that handlers which post delayed work have finished
        // before the next step.
        view.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The left or right button of the sign panel's bar. */
    private View signBar(int button) {
        // The lookup is scoped to actionbar_view, so a view with the same id elsewhere in the
        // window is not found first.
        return ((ViewGroup) activity.findViewById(R.id.actionbar_view)).findViewById(button);
    }

    private void answerLatestDialog() {
        // button1 is the positive button of a platform AlertDialog. The idle that follows lets the
        // work its listener posts complete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A drag event as the framework hands it to the view under the finger (DragEvent.obtain is hidden). */
    private static DragEvent drag(int action, ClipData data, boolean result) throws Exception {
        // Of all the declared obtain overloads, it keeps the one with the most parameters; on a
        // tie, the first one seen stays. It relies on DragEvent declaring at least one obtain.
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
                obtain = m;
            }
        }
        // Each parameter is filled by its type. The first parameter, when it is an int, gets the
        // action, and every other int gets 0. Every float, such as a coordinate, is 20, and every
        // boolean is result. ClipData and ClipDescription come from data, and anything else is
        // null. For ACTION_DROP with field, the event carries field, its description and the point
        // 20, 20.
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? (Object) (i == 0 ? action : 0) : types[i] == float.class ? (Object) 20f
                    : types[i] == boolean.class ? (Object) result : types[i] == ClipData.class ? data
                    : types[i] == android.content.ClipDescription.class ? data.getDescription() : null;
        }
        // The method is hidden from apps, so it has to be made accessible before invoke. It is
        // static, hence the null receiver.
        obtain.setAccessible(true);
        return (DragEvent) obtain.invoke(null, args);
    }

    @Test
    public void preparesAFileForAMemberAndAnEmailSignerPlacesTheirFieldsAndSendsIt() throws Exception {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Answer<BinderFile> offer = new Answer<>();
        // Uploads an empty temp PDF into the chat, so this test starts from a plain file and not
        // from the lease built in setUp.
        importer.uploadResourceFile(null, File.createTempFile("offer", ".pdf").getPath(), "offer.pdf", false, null, offer);
        Navigator.navigateToPageView(app, binder, offer.value);
        open();
        // Tapping page_sign starts the signer picker for a result; its intent is kept so the
        // request can be answered later.
        tap(activity.findViewById(R.id.page_sign));
        Intent signers = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The viewer's presenter already holds the new signature file. Signees are added straight
        // to its first page instead of through the picker.
        SignatureFile sent = viewer().presenter.getCurrentSignFile();
        PageProfileInteractorImpl signing = new PageProfileInteractorImpl();
        signing.init(sent.getFirstPage(), null);
        // Adds me by user id and then Zoe by email, so index 0 is me and index 1 is Zoe.
        signing.createSignees(new JSONArray().put(new JSONObject().put("user_id", binder.getMyselfInBinder().getUserId()))
                .put(new JSONObject().put("email", "zoe@example.com")), new Answer<BinderSignee>());
        // An OK answer with no data tells the viewer the picker is done, and the idle lets it show
        // the signee list.
        shadowOf(activity).receiveResult(signers, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        RecyclerView signees = (RecyclerView) activity.findViewById(R.id.signee_recyclerview);
        View page = (View) viewer().getPrimaryFragment().getPageContainer();
        // One pass per signee: select its row, start a drag on the first field template, and drop
        // the field on the page.
        for (int i = 0; i < 2; i++) {
            // The list is measured and laid out on every pass so that
            // findViewHolderForAdapterPosition finds a holder for row i, which it can't do before
            // layout.
            signees.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            signees.layout(0, 0, 480, 800);
            tap(signees.findViewHolderForAdapterPosition(i).itemView);
            View signature = ((ViewGroup) activity.findViewById(R.id.sign_filed_layout)).getChildAt(0);
            // The long click starts the drag the page waits for. The events below are dispatched
            // by hand because no framework drag runs here.
            signature.performLongClick();
            ClipData field = ClipData.newPlainText("value", "signature");
            // DRAG_STARTED has to return true for the page to receive the DROP, and the DROP
            // itself has to be accepted for a field to be added.
            assertTrue(page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, field, false)));
            assertTrue(page.dispatchDragEvent(drag(DragEvent.ACTION_DROP, field, false)));
            // ENDED carries result true, as it would after an accepted drop.
            page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, field, true));
            ShadowLooper.idleMainLooper();
        }
        // The right bar button sends the file.
        tap(signBar(R.id.btn_right_text));

        List<BinderSignee> signed = sent.getOrderedSignees();
        assertEquals(1, signed.get(0).getElementCount());
        assertEquals(1, signed.get(1).getElementCount());
        assertEquals(20, sent.getSignStatus());
        assertEquals(signed.get(0), sent.getCurrentSignee());
        assertEquals(2, signed.get(0).getStatus());
        assertEquals(1, signed.get(1).getStatus());
        assertEquals("zoe@example.com", signed.get(1).getActor().getEmail());
        List<String> shown = new ArrayList<>();
        // Drains every activity the application recorded as started and collects the fragment
        // class each was asked to show; the send screen must be among them.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            shown.add(next.getStringExtra("primary_fragment_clazz"));
        }
        assertTrue(shown.contains(SignSendFragment.class.getName()));
    }

    @Test
    public void signsAFileOfMyOwnAtOnce() throws Exception {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Answer<BinderFile> note = new Answer<>();
        importer.uploadResourceFile(null, File.createTempFile("note", ".pdf").getPath(), "note.pdf", false, null, note);
        Navigator.navigateToPageView(app, binder, note.value);
        open();
        // With only me as signee, the request that follows the picker is for MXSignActivity.
        // Answering it OK leads straight to placing fields.
        tap(activity.findViewById(R.id.page_sign));
        Intent signers = shadowOf(activity).getNextStartedActivityForResult().intent;
        SignatureFile mine = viewer().presenter.getCurrentSignFile();
        PageProfileInteractorImpl signing = new PageProfileInteractorImpl();
        signing.init(mine.getFirstPage(), null);
        signing.createSignees(new JSONArray().put(new JSONObject().put("user_id", binder.getMyselfInBinder().getUserId())),
                new Answer<BinderSignee>());
        shadowOf(activity).receiveResult(signers, Activity.RESULT_OK, null);
        Intent setup = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MXSignActivity.class.getName(), setup.getComponent().getClassName());
        shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        View page = (View) viewer().getPrimaryFragment().getPageContainer();
        ((ViewGroup) activity.findViewById(R.id.sign_filed_layout)).getChildAt(0).performLongClick();
        ClipData field = ClipData.newPlainText("value", "signature");
        assertTrue(page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, field, false)));
        assertTrue(page.dispatchDragEvent(drag(DragEvent.ACTION_DROP, field, false)));
        page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, field, true));
        // Here the right bar submits, and its confirm dialog must be answered for the signing to
        // go through.
        tap(signBar(R.id.btn_right_text));
        answerLatestDialog();

        BinderSignee me = mine.getOrderedSignees().get(0);
        // After the submit, my status is 4, my element reads signed on the server, and the file is
        // 30.
        assertEquals(4, me.getStatus());
        assertTrue(ApiCalls.send("READ_ITEM", binder.getObjectId(), "item_id", me.getElements().get(0).getId())
                .getDatas().booleanValueWithKey("signed"));
        assertEquals(30, mine.getSignStatus());
    }

    private PagerFragmentImpl viewer() {
        // The pager fragment in content_frame; the cast fails if another fragment holds that
        // frame.
        return (PagerFragmentImpl) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void fillsMyFieldsSubmitsAndHandsTheTurnOn() {
        openToSign();
        TextView tips = (TextView) activity.findViewById(R.id.sign_items_tips);
        // The tips use the plural resource with a count of 2, matching Ann's two elements.
        assertEquals(app.getResources().getQuantityString(R.plurals.number_items_to_fill_in, 2, 2), tips.getText().toString());

        View next = activity.findViewById(R.id.sign_next_finish_button);
        // After three taps the same button reads Submit. The fourth tap submits, and its dialog
        // must be confirmed.
        tap(next);
        tap(next);
        tap(next);
        assertEquals(app.getString(R.string.Submit), ((TextView) next).getText().toString());
        tap(next);
        answerLatestDialog();

        BinderSignee ann = lease.getOrderedSignees().get(0);
        assertTrue(ann.isCompleted());
        // Element 1 is Ann's second field, so this check covers the last field the walk reached.
        assertTrue(ApiCalls.send("READ_ITEM", binder.getObjectId(), "item_id", ann.getElements().get(1).getId())
                .getDatas().booleanValueWithKey("signed"));
        // The turn passes to Zoe: she becomes current with status 2, while the file stays at 20.
        assertEquals(lease.getOrderedSignees().get(1), lease.getCurrentSignee());
        assertEquals(2, lease.getCurrentSignee().getStatus());
        assertEquals(20, lease.getSignStatus());
    }

    @Test
    public void signLaterLeavesTheFileAtMyTurn() {
        openToSign();
        // The file is left after one step of the walk.
        tap(activity.findViewById(R.id.sign_next_finish_button));
        // With the confirmation answered, the screen closes and the lease keeps its status, its
        // current signee and that signee's status 2 from setUp.
        tap(signBar(R.id.btn_left_text));
        answerLatestDialog();

        assertTrue(activity.isFinishing());
        assertEquals(20, lease.getSignStatus());
        assertEquals(lease.getOrderedSignees().get(0), lease.getCurrentSignee());
        assertEquals(2, lease.getCurrentSignee().getStatus());
    }

    @Test
    public void anAnonymousSignerDeclinesWithAReason() {
        // The item updated is the binder's own id, so the flag is set on the chat itself. With it
        // set, the left bar opens a popup that offers the decline.
        ApiCalls.send("UPDATE_ITEM", binder.getObjectId(), "item_id", binder.getObjectId(), "anonymous_binder", true);
        openToSign();
        tap(signBar(R.id.btn_left_text));
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_close_and_decline_to_sign).performClick();
        // The decline asks for a reason in a screen started for a result, which is built and
        // driven directly here.
        Intent askReason = shadowOf(activity).getNextStartedActivityForResult().intent;
        MXStackActivity reason = Robolectric.buildActivity(MXStackActivity.class, askReason).setup().get();
        ((EditText) reason.findViewById(R.id.editText)).setText("Wrong rent");
        reason.findViewById(R.id.btn_right_text).performClick();
        // The reason screen's result intent is passed back to the signing screen as its OK answer.
        shadowOf(activity).receiveResult(askReason, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Declining sets the file to 40 and Ann's status to 3, stores her reason, and closes the
        // screen.
        assertEquals(40, lease.getSignStatus());
        assertEquals(3, lease.getOrderedSignees().get(0).getStatus());
        assertEquals("Wrong rent", lease.getOrderedSignees().get(0).getDeclineReason());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signOnTheViewersBarSetsUpMySignatureAndInitials() {
        // Opens the lease to view rather than to sign; in this viewer the right bar is the way
        // into signing.
        Navigator.navigateToViewSignAtFile(app, binder, lease, false);
        open();
        assertEquals(View.VISIBLE, signBar(R.id.btn_right_text).getVisibility());
        tap(signBar(R.id.btn_right_text));
        // The set-up screen is started without a result request, so it is taken from the
        // application's record.
        MXSignActivity setup = Robolectric.buildActivity(MXSignActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();

        setup.findViewById(R.id.signature_layout).performClick();
        Intent draw = shadowOf(setup).getNextStartedActivityForResult().intent;
        MXStackActivity pad = Robolectric.buildActivity(MXStackActivity.class, draw).setup().get();
        // The drawing view is the first child of the parent of the pad's right button.
        View canvas = ((ViewGroup) pad.findViewById(R.id.btn_right_text).getParent()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down followed by a move, both at the same time stamp, draws a stroke from 10, 10 to
        // 60, 40, so the pad has something to save.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.findViewById(R.id.btn_right_text).performClick();
        // The path of the saved drawing, which is compared below against the profile and the
        // server.
        String drawn = shadowOf(pad).getResultIntent().getStringExtra("KEY_SIGN_FILE_PATH");
        shadowOf(setup).receiveResult(draw, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        ((EditText) setup.findViewById(R.id.ab_editText)).setText("AR");
        setup.findViewById(R.id.accept_signature).performClick();
        ShadowLooper.idleMainLooper();

        // The drawn path and the initials are both kept on the profile, and the path is also
        // stored on Ann's signee item.
        assertEquals(drawn, MyProfileInteractorImpl.getInstance().getSignature());
        assertEquals("AR", MyProfileInteractorImpl.getInstance().getInitialsText());
        String ann = lease.getOrderedSignees().get(0).getId();
        assertEquals(drawn, ApiCalls.send("READ_ITEM", binder.getObjectId(), "item_id", ann).getDatas()
                .stringValueWithKey("signature_path"));
        // After the accept, set-up starts the signing screen with key_sign_now true in its
        // fragment args.
        Intent signing = shadowOf(app).getNextStartedActivity();
        assertTrue(signing.getBundleExtra("primary_fragment_args").getBoolean("key_sign_now"));
    }

    @Test
    public void clearingMySignatureAfterItsScreenClosedForgetsTheLocalOne() {
        // The presenter is initialized with no screen attached, and clearSignature must still drop
        // the path held by AnnotationDataMgr.
        SignatureInitialsPresentImpl presenter = new SignatureInitialsPresentImpl();
        presenter.initialize(lease);
        AnnotationDataMgr.getInstance().setMySignaturePath("drawn.png");
        presenter.clearSignature();
        assertNull(AnnotationDataMgr.getInstance().getMySignaturePath());
    }
}
