package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;

import org.parceler.Parcels;

import java.io.Serializable;

/**
 * Where the screens open: the activity classes by number, and the page viewer, the flows and the
 * call screen with the arguments they read.
 */
public final class Navigator {

    private static final String PAGE_VIEW = "com.belrazo.binder.ui.pageview.PagerFragmentImpl";
    private static final String FLOW = "com.belrazo.binder.ui.flow.";

    private Navigator() {
    }

    /**
     * @param which 8 the container that shows a fragment named in its intent, 17 the incoming
     *              call screen, 18 the to-do detail screen
     */
    public static Class<?> getActivity(int which) {
        switch (which) {
            case 8:
                return MXStackActivity.class;
            case 17:
                return classNamed("com.belrazo.binder.ui.call.uc.IncomingCallActivity");
            case 18:
                return classNamed("com.belrazo.binder.ui.todo.TodoDetailActivity");
            default:
                throw new IllegalArgumentException("no activity " + which);
        }
    }

    private static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("missing " + name, e);
        }
    }

    /**
     * Opens the page viewer on a file or a page of the binder.
     */
    public static void navigateToPageView(Context context, BinderObject binder, EntityBase fileOrPage) {
        navigateToPageView(context, binder, fileOrPage, null, null);
    }

    /**
     * Opens the page viewer on a file of the binder, with the files in the given order
     * ("sort_type", "sort_ordering").
     */
    public static void navigateToPageView(Context context, BinderObject binder, EntityBase fileOrPage,
                                          Serializable sortType, Serializable sortOrdering) {
        Bundle args = binderArgs(binder);
        putFileOrPage(args, fileOrPage);
        args.putSerializable("sort_type", sortType);
        args.putSerializable("sort_ordering", sortOrdering);
        UIDevice.showAdaptiveUI(context, getActivity(8), PAGE_VIEW, args);
    }

    /**
     * Opens the page viewer on one attachment of a to-do or a flow, among its other attachments.
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject binder, EntityBase todoOrFlow,
                                                     EntityBase attachment) {
        Bundle args = binderArgs(binder);
        putFileOrPage(args, attachment);
        if (todoOrFlow instanceof BinderTodo) {
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom((BinderTodo) todoOrFlow);
            args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        } else if (todoOrFlow instanceof BinderFlow) {
            args.putParcelable("BinderFlowVO", flowVO((BinderFlow) todoOrFlow));
        }
        UIDevice.showAdaptiveUI(context, getActivity(8), PAGE_VIEW, args);
    }

    /**
     * Opens a signature file for the user to sign ("key_sign_now" true).
     */
    public static void navigateToSignAtFile(Context context, BinderObject binder, SignatureFile file,
                                            boolean anonymous) {
        navigateToSignFile(context, binder, file, anonymous, true);
    }

    /**
     * Opens a signature file to look at it ("key_sign_now" false).
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binder, SignatureFile file,
                                                boolean anonymous) {
        navigateToSignFile(context, binder, file, anonymous, false);
    }

    private static void navigateToSignFile(Context context, BinderObject binder, SignatureFile file,
                                           boolean anonymous, boolean signNow) {
        Bundle args = binderArgs(binder);
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(file);
        vo.setSignFile(true);
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        args.putBoolean("key_anonymous_sign", anonymous);
        args.putBoolean("key_sign_now", signNow);
        UIDevice.showAdaptiveUI(context, getActivity(8), PAGE_VIEW, args);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean showKeyboard) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        navigateToFlow(context, flow, args);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean showKeyboard, boolean showBaseInfo,
                                      boolean showBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putBoolean("arg_flow_show_base_info", showBaseInfo);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        navigateToFlow(context, flow, args);
    }

    /**
     * Opens the details of a flow, with extra arguments for its screen.
     */
    public static void navigateToFlow(Context context, BinderFlow flow, Bundle extras) {
        Bundle args = new Bundle(extras);
        args.putParcelable("BinderFlowVO", flowVO(flow));
        UIDevice.showAdaptiveUI(context, getActivity(8), flowFragment(flow), args);
    }

    /**
     * Opens the details of a flow in the lower half of the screen.
     */
    public static void navigateToHalfFlow(Context context, BinderFlow flow, Bundle extras) {
        Bundle args = new Bundle(extras);
        args.putParcelable("BinderFlowVO", flowVO(flow));
        args.putBoolean("arg_flow_show_is_half", true);
        UIDevice.showAdaptiveUI(context, classNamed("com.belrazo.binder.ui.flow.HalfFlowDetailActivity"),
                flowFragment(flow), args);
    }

    /**
     * Opens the screen of a phone call that was just joined.
     *
     * @param view       the screen that joined it (an activity or a fragment)
     * @param call       the call ("call_item")
     * @param peerNumber the number called, or null ("call_peer_number")
     */
    public static void navigateToPBXCall(MvpView view, Parcelable call, String peerNumber) {
        Context context = view instanceof Fragment ? ((Fragment) view).getActivity() : (Context) view;
        Bundle args = new Bundle();
        args.putParcelable("call_item", call);
        args.putString("call_peer_number", peerNumber);
        UIDevice.showAdaptiveUI(context, getActivity(8), "com.belrazo.binder.ui.call.uc.PBXCallFragment", args);
    }

    /**
     * @return the screen for a flow on what its base object is
     */
    private static String flowFragment(BinderFlow flow) {
        EntityBase base = flow.getBaseObject();
        if (base instanceof BinderTransaction) {
            return FLOW + "transaction.TransactionDetailsFragment";
        } else if (base instanceof BinderFile) {
            return FLOW + "file.FileFlowDetailsFragment";
        } else if (base instanceof BinderPage) {
            return FLOW + "page.PageFlowDetailsFragment";
        } else if (base instanceof BinderPositionComment) {
            return FLOW + "position.PositionFlowDetailsFragment";
        } else if (base instanceof BinderComment) {
            return FLOW + "textmessage.TextMessageFlowDetailsFragment";
        }
        return FLOW + "todo.TodoDetailsFragment";
    }

    private static Bundle binderArgs(BinderObject binder) {
        BinderObjectVO vo = new BinderObjectVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        return args;
    }

    private static void putFileOrPage(Bundle args, EntityBase entity) {
        if (entity instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.copyFrom((BinderFile) entity);
            args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        } else if (entity instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.copyFrom((BinderPage) entity);
            args.putParcelable("BinderPageVO", Parcels.wrap(vo));
        }
    }

    private static Parcelable flowVO(BinderFlow flow) {
        BinderFlowVO vo = new BinderFlowVO();
        vo.copyFrom(flow);
        return Parcels.wrap(vo);
    }
}
