/*
 * Shows one chat as a header (title, member count, call button) above a tab pager. The pager holds
 * the chat, files and to-do tabs, then any extra tabs the chat's controller supplies. onCreate
 * unwraps the chat from the arguments, creates the presenter and builds the tab titles;
 * onViewCreated then uses those titles to size and fill the pager before handing the view to the
 * presenter. The presenter calls back through the BinderView methods to refresh the header, open
 * to-dos, flows, pages, calls and meets, and report errors. Add-file menu choices record the
 * target folder and start a picker, camera or location screen; their results return in
 * onActivityResult, which passes them to the presenter or posts an upload on the event bus.
 */
package com.belrazo.binder.ui.conversation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

/**
 * The chat's screen: its title, members and call button over its tabs (Chat, Files, To-Do, then
 * the host's extra tabs, in {@link ChatController.TabConstants} order). Arguments: "UserBinderVO",
 * the chat.
 */
public class BinderFragment extends MvpFragment<BinderPresenter> implements BinderView, View.OnClickListener,
        FileImportFragment.OnFileImportEntryListener {

    /**
     * Class names of the Files and To-Do screens, created by reflection in tabNamed so this class
     * needs no compile-time reference to them.
     */
    private static final String FILES = "com.belrazo.binder.ui.files.FilesFragment";
    private static final String TODO = "com.belrazo.binder.ui.todo.TodoFragment";

    /**
     * Rebuilt in onCreate from the "UserBinderVO" argument; getChatController, the header and
     * navigation all read it.
     */
    private UserBinder binder;
    private TextView titleView;
    private TextView membersView;
    private Button callButton;
    private ViewPager pager;
    /**
     * Read by the pager's touch listener and set through setViewPagerScrollEnable.
     */
    private boolean pagerScrollEnabled = true;
    /**
     * Kept so that dismissLargerFileAlertDialog can close the dialog that
     * showLargerFileUploadAlert opened.
     */
    private AlertDialog largeFileAlert;
    /**
     * Three built-in titles first, then one per extra tab, so the title at index i + 3 belongs to
     * extraTabs at index i; the size is also the pager's page count.
     */
    private final List<String> tabTitles = new ArrayList<>();
    private final List<Fragment> extraTabs = new ArrayList<>();
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by them.
     * REQUEST_PICK_FILE serves the file, image and video picks alike.
     */
    private static final int REQUEST_TODO_DETAIL = 18;
    private static final int REQUEST_PICK_FILE = 300;
    /** PageSourceHelper's codes for a photo and a video taken. */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int REQUEST_TAKE_VIDEO = 6;
    /**
     * Set only when a BinderTodo detail is started; cleared when its result comes back or
     * closeTodoDetail closes it.
     */
    private boolean todoDetailOpen;
    private static final int REQUEST_LOCATION = 10;
    /** The folder open in the Files tab when an add-file entry was chosen (null: the top). */
    private BinderFolder entryFolder;

    /**
     * Copies the chat into a parcelable VO under "UserBinderVO". onCreate reads it back, and
     * createTab and onFileEntryClick pass the same parcelable on to the child screens.
     */
    public static BinderFragment newInstance(UserBinder binder) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        BinderFragment fragment = new BinderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // The binder must be set before getChatController below, which looks the controller up by
        // this binder's id.
        binder = vo.toUserBinder();
        mPresenter = new BinderPresenterImpl();
        mPresenter.initialize(binder);
        // Registers this presenter with BinderEventListener as the active one.
        BinderEventListener.setActivePresenter(mPresenter);
        tabTitles.addAll(Arrays.asList(getString(R.string.chat_tab_chat), getString(R.string.Files),
                getString(R.string.chat_tab_todo)));
        ChatControllerImpl controller = getChatController();
        if (controller != null && controller.getExtraTabs() != null) {
            for (ChatController.ChatTab tab : controller.getExtraTabs()) {
                // A title resource id of 0 becomes an empty title, because getString(0) would
                // throw.
                tabTitles.add(tab.getTitleResId() == 0 ? "" : getString(tab.getTitleResId()));
                extraTabs.add(tab.getFragment());
            }
        }
    }

    private ChatControllerImpl getChatController() {
        return (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), ChatControllerImpl.TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_binder_title);
        membersView = (TextView) view.findViewById(R.id.tv_binder_members);
        callButton = (Button) view.findViewById(R.id.btn_binder_call);
        callButton.setOnClickListener(this);
        pager = (ViewPager) view.findViewById(R.id.binder_pager);
        // A limit equal to the tab count keeps every tab the pager creates attached, so getTab can
        // reach tabs that are not on screen.
        pager.setOffscreenPageLimit(tabTitles.size());
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only for positions it has not yet created; after that,
                // the fragment it finds by tag is reused.
                return createTab(position);
            }

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // while a voice message is recorded the tabs stay put
                return !pagerScrollEnabled;
            }
        });
        ((TabLayout) view.findViewById(R.id.binder_tabs)).setupWithViewPager(pager);
        // Runs last, once the views and the pager exist, because the presenter's callbacks write
        // to them.
        mPresenter.onViewCreate(this);
    }

    private Fragment createTab(int position) {
        Bundle args = new Bundle();
        // The Files and To-Do screens get the same chat parcelable this fragment received.
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        switch (position) {
            case ChatController.TabConstants.CHAT:
                return ChatFragment.newInstance(binder);
            case ChatController.TabConstants.FILE:
                return tabNamed(FILES, args);
            case ChatController.TabConstants.TODO:
                return tabNamed(TODO, args);
            default:
                // Extra tabs follow the three built-in ones. For example, position 3 returns
                // extraTabs.get(0) and position 4 returns extraTabs.get(1), matching the titles
                // added in onCreate.
                return extraTabs.get(position - 3);
        }
    }

    /** The tab's screen by its class name; a screen not in this build leaves the tab empty. */
    private Fragment tabNamed(String name, Bundle args) {
        try {
            return Fragment.instantiate(getActivity(), name, args);
        } catch (Fragment.InstantiationException e) {
            return new Fragment();
        }
    }

    /** The tab's fragment once the pager has made it, else null. */
    public Fragment getTab(int index) {
        // FragmentPagerAdapter tags each fragment it adds in this form, using the item id, which
        // by default is the position. Before the pager creates a tab, nothing has this tag.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.binder_pager + ":" + index);
    }

    public void switchTab(int index) {
        // Ignored before the view exists (pager is null) and for an index outside the tab list.
        // For example, with no extra tabs, index 3 does nothing.
        if (pager != null && index >= 0 && index < tabTitles.size()) {
            pager.setCurrentItem(index);
        }
    }

    /** Shows the chat tab at the feed. */
    @Override
    public void scrollToFeed(BinderFeed feed) {
        switchToChatTab();
        Fragment chat = getTab(ChatController.TabConstants.CHAT);
        // Also false when getTab returns null because the chat tab has not been created yet; the
        // scroll is then skipped.
        if (chat instanceof ChatFragment) {
            ((ChatFragment) chat).scrollToFeed(feed, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_binder_call) {
            mPresenter.startAudioCall();
        }
    }

    /** Asks for an e-mail address and invites it to the chat. */
    public void showInviteDialog() {
        final View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_edit, null);
        final EditText email = (EditText) content.findViewById(R.id.editText);
        email.setHint(R.string.chat_invite_hint);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Invite)
                .setView(content)
                .setPositiveButton(R.string.Invite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String address = email.getText().toString().trim();
                        // The address is trimmed first, so a blank or whitespace-only entry sends
                        // nothing; each invite carries exactly one address.
                        if (!TextUtils.isEmpty(address)) {
                            InviteesVO invitees = new InviteesVO();
                            invitees.setEmails(Collections.singletonList(address));
                            mPresenter.invite(invitees);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    // ---- BinderView ----

    @Override
    public void initView() {
        updateViews();
    }

    /** Also opens the to-do the host asked for (ChatController.openTodo) once the chat is loaded. */
    @Override
    public void onBinderLoaded() {
        updateMembersCount(binder.getInnerBinder().getMemberCount());
        ChatControllerImpl controller = getChatController();
        // When the controller holds a to-do, the screen switches to the To-Do tab and opens its
        // detail; with no controller or no to-do, only the member count changes.
        BinderTodo todo = controller == null ? null : controller.takePendingTodo();
        if (todo != null) {
            switchToTodo(todo);
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void updateViews() {
        // Unlike setTitle, which shows the text it is given, this derives the title from the chat
        // itself.
        titleView.setText(BinderUtil.getDisplayTitle(binder.getInnerBinder()));
    }

    @Override
    public void updateMembersCount(int count) {
        membersView.setText(getResources().getQuantityString(R.plurals.members, count, count));
    }

    @Override
    public void updateCallButton(boolean enabled) {
        callButton.setEnabled(enabled);
    }

    @Override
    public void showBinderSetting(boolean show) {
    }

    @Override
    public void setBinderCover(String path) {
    }

    @Override
    public void notifyOwnerCapUpdated(boolean showTodo) {
    }

    @Override
    public void setViewPagerScrollEnable(boolean enabled) {
        pagerScrollEnabled = enabled;
    }

    @Override
    public void switchToChatTab() {
        switchTab(ChatController.TabConstants.CHAT);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        switchTab(ChatController.TabConstants.TODO);
        showTodoDetail(todo);
    }

    @Override
    public void showTodoDetail(AbsTodo todo) {
        if (todo instanceof BinderTodo) {
            startActivityForResult(TodoDetailActivity.getStartIntent(getActivity(), (BinderTodo) todo), REQUEST_TODO_DETAIL);
            todoDetailOpen = true;
        } else if (todo instanceof BinderFlow) {
            openFlowDetail((BinderFlow) todo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TODO_DETAIL) {
            // The flag is cleared whatever the result code, because the detail screen has closed
            // either way.
            todoDetailOpen = false;
        } else if (requestCode == REQUEST_PICK_FILE && data != null && data.getData() != null) {
            upload(data.getData());
        } else if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_TAKE_VIDEO || requestCode == REQUEST_LOCATION) {
            PageSourceHelper.onActivityResult(getActivity(), new PageSourceHelper.PageSourceCallback() {
                @Override
                public void onPostExecute(Message result) {
                    // The callback returns early when there is no presenter or the helper produced
                    // no object.
                    if (mPresenter == null || result.obj == null) {
                        return;
                    }
                    // Each branch creates the file in entryFolder, the folder recorded when the
                    // add-file entry was chosen. A video result becomes a video file; an image
                    // result with arg1 of 8 becomes a location file named by the address of the
                    // "place" extra; any other result becomes an image file.
                    if (result.obj instanceof ImageProcessor.VideoInfo) {
                        mPresenter.createVideoFile((ImageProcessor.VideoInfo) result.obj, entryFolder);
                    } else if (result.arg1 == 8) {
                        mPresenter.createLocationFile((ImageProcessor.BitmapInfo) result.obj, entryFolder,
                                ((MXPlace) data.getSerializableExtra("place")).getAddress());
                    } else {
                        mPresenter.createImageFile((ImageProcessor.BitmapInfo) result.obj, entryFolder);
                    }
                }
            }, requestCode, resultCode, data);
        }
    }

    /**
     * A file (entry 0), a picture or video from the gallery or the camera (300, 310, 320, 330), a
     * whiteboard (40), a place (50), a web note (60) or a web clip (70) of the add-file menu, into
     * the folder in the extras.
     */
    @Override
    public void onFileEntryClick(int entryId, View view, Bundle extras) {
        BinderFolderVO folder = extras == null ? null : (BinderFolderVO) Parcels.unwrap(extras.getParcelable("BinderFolderVO"));
        // Stored in a field because the picker, camera and location results arrive later, in
        // onActivityResult or upload, and need the folder chosen here.
        entryFolder = folder == null ? null : folder.toBinderFolder();
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        // The web note and web clip screens receive both the chat and the target folder.
        args.putParcelable("BinderFolderVO", extras == null ? null : extras.getParcelable("BinderFolderVO"));
        if (entryId == 0) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            startActivityForResult(pick, REQUEST_PICK_FILE);
        } else if (entryId == 40) {
            int[] size = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            // The whiteboard is sized to the screen's width and height and named from the
            // Whiteboard string, an underscore and the local date and time.
            mPresenter.createWhiteboardFile(entryFolder, size[0], size[1], getString(R.string.Whiteboard) + "_"
                    + DateFormatUtil.getLocalDateTimeString(getActivity()));
        } else if (entryId == 50) {
            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_LOCATION, Navigator.getActivity(8),
                    LocationFragment.class.getName(), null);
        } else if (entryId == 60) {
            UIDevice.showAdaptiveUI(getActivity(), WebNoteActivity.class, WEditorFragment.class.getName(), args, WEditorFragment.TAG);
        } else if (entryId == 70) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), WebClipFragment.class.getName(), args);
        } else if (entryId == 300 || entryId == 310) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(entryId == 300 ? "image/*" : "video/*");
            startActivityForResult(pick, REQUEST_PICK_FILE);
        } else if (entryId == 320) {
            CameraUtil.takePhoto(this, REQUEST_TAKE_PHOTO);
        } else if (entryId == 330) {
            CameraUtil.takeVideo(this, REQUEST_TAKE_VIDEO);
        } else if (entryId == 500) {
            mPresenter.handleMoreBtnClick(getActivity(), entryFolder);
        }
    }

    /** Copies the picked content into the cache and uploads it (event 123, as the chat's uploads). */
    private void upload(Uri uri) {
        try {
            // getName keeps only the text after the last slash, so the copy always lands directly
            // in the cache directory. For example, a segment "docs/a.pdf" gives "a.pdf". A second
            // pick with the same name overwrites the earlier copy.
            File file = new File(getActivity().getCacheDir(), new File(uri.getLastPathSegment()).getName());
            FileUtils.copyInputStreamToFile(getActivity().getContentResolver().openInputStream(uri), file);
            ActionEvent event = new ActionEvent(entryFolder, 123);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "FILES");
            event.setArguments(args);
            // The tag carries the list of paths to upload, here a single absolute path.
            event.setTag(new ArrayList<>(Collections.singletonList(file.getAbsolutePath())));
            BusProvider.getInstance().post(event);
        } catch (IOException e) {
            // A failure to open or copy the content shows its message instead of uploading.
            showError(e.getMessage());
        }
    }

    /** Closes the to-do detail this screen opened; false when none is open. */
    public boolean closeTodoDetail() {
        if (!todoDetailOpen || getActivity() == null) {
            return false;
        }
        // Started through this fragment, the detail's request code is no longer REQUEST_TODO_DETAIL,
        // so it is brought to the top and told to close.
        startActivity(TodoDetailActivity.getCloseIntent(getActivity()));
        // Cleared here because the closed detail's result is not delivered under
        // REQUEST_TODO_DETAIL.
        todoDetailOpen = false;
        return true;
    }

    @Override
    public void showDetailFlow(BinderFlow flow) {
        openFlowDetail(flow);
    }

    @Override
    public void openFlowDetail(BinderFlow flow) {
        Navigator.navigateToFlow(getActivity(), flow, false);
    }

    @Override
    public void showBinderPage(BinderPage page) {
        Navigator.navigateToPageView(getActivity(), binder.getInnerBinder(), page);
    }

    @Override
    public void fetchFeedBySequece(String sequence, long time) {
    }

    @Override
    public void onBinderClosed() {
        if (getActivity() != null) {
            // Does nothing once the fragment is detached; a deleted chat closes the screen the
            // same way.
            getActivity().finish();
        }
    }

    @Override
    public void onBinderDeleted() {
        onBinderClosed();
    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile binderFile) {
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void showLargerFileUploadAlert() {
        largeFileAlert = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation)
                .show();
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largeFileAlert != null) {
            largeFileAlert.dismiss();
            // Cleared so that a second dismiss call does nothing.
            largeFileAlert = null;
        }
    }

    /** Asks what to do with a file of the same name: replace it, keep both, or cancel. */
    @Override
    public void showReplaceFileView(String name, final String choiceId) {
        // The dialog cannot be cancelled by back or an outside touch, so the presenter always gets
        // choiceId with one of the three actions.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.chat_replace_file, name))
                .setPositiveButton(R.string.chat_replace, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.setReplaceFileAction(choiceId, BinderPresenter.REPLACE_FILE_ACTION_REPLACE);
                    }
                })
                .setNeutralButton(R.string.chat_keep_both, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.setReplaceFileAction(choiceId, BinderPresenter.REPLACE_FILE_ACTION_KEEP_BOTH);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.setReplaceFileAction(choiceId, BinderPresenter.REPLACE_FILE_ACTION_CANCEL);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onInviteSentSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.Invite);
    }

    @Override
    public void onInviteSentFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getActivity(), R.string.chat_invite_pending);
    }

    @Override
    public void showCallFailedAlert() {
        showError(getString(R.string.Call_failed));
    }

    @Override
    public void showAudioCallProgress() {
        showProgress();
    }

    @Override
    public void showStartMeetProgress() {
        showProgress();
    }

    @Override
    public void navigateToAudioCall(BinderMember member) {
        Bundle args = new Bundle();
        // The peer goes to the call screen as a UserImpl built from the member.
        args.putParcelable("call_peer_user", new UserImpl(member));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                "com.belrazo.binder.ui.call.mxaudio.AudioCallFragment", args);
    }

    /** Starts a meet of the chat with the members invited, then shows it. */
    @Override
    public void navigateToMeet(ArrayList<EntityVO> invitees) {
        List<String> userIds = new ArrayList<>();
        for (EntityVO invitee : invitees) {
            // Every invitee must be a BinderMemberVO. The current user is left out, so an empty
            // list, or one holding only the user, starts a meet with no user ids.
            BinderMember member = ((BinderMemberVO) invitee).toBinderMember();
            if (!member.isMyself()) {
                userIds.add(member.getUserId());
            }
        }
        InviteesVO meetInvitees = new InviteesVO();
        meetInvitees.setUserIds(userIds);
        showStartMeetProgress();
        // The meet takes the title currently shown in the header as its name.
        LiveMeetManager.getInst().startMeet(titleView.getText().toString(), meetInvitees,
                new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        // Both outcomes hide the progress that showStartMeetProgress opened;
                        // success opens the meet by its id.
                        hideProgress();
                        navigateToMeet(meetId);
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String message) {
                        hideProgress();
                        showCallFailedAlert();
                    }
                });
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle args = new Bundle();
        args.putString("meet_id", meetId);
        // The meet screen receives only the meet id, under "meet_id".
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), "com.belrazo.binder.ui.meet.LiveMeetFragment", args);
    }
}
