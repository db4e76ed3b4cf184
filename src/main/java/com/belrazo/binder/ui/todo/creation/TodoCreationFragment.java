/*
 * Provides the screen for adding a to-do to a binder: a text field with @-mention suggestions, a
 * send button and a sort icon. onCreate builds the presenter and the empty mention adapter.
 * onViewCreated wires the views and then hands itself to the presenter, whose callbacks fill the
 * adapter with members and bots and call updateViews to apply write permission. On send, the
 * trimmed text and the user ids mentioned in it go to the presenter's addTodo, and the field is
 * cleared.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {
    public static final String TAG = TodoCreationFragment.class.getSimpleName();

    /**
     * Read only once, in onViewCreated, so setIvSortOnClickListener must be called before the view
     * is created; a later call is stored but never reaches sortImageView.
     */
    private View.OnClickListener sortClickListener;

    private UserBinder userBinder;
    private ImageView sortImageView;
    private AutoMentionedTextView inputText;
    private BrandingImageButton sendButton;
    private MentionedPeopleAdapter mentionAdapter;

    /**
     * Setting empty text fires the TextWatcher below, which hides the send button.
     */
    private void clearInput() {
        inputText.setText("");
        AndroidUtils.hideSoftKeyboard(getContext(), inputText);
    }

    public void setIvSortOnClickListener(View.OnClickListener listener) {
        this.sortClickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires fragment arguments holding a Parceler-wrapped "UserBinderVO"; with no
        // arguments, args is null and getParcelable throws.
        UserBinderVO userBinderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        userBinder = userBinderVO.toUserBinder();

        // Starts empty; reloadBinderMembers and reloadBots fill it once the presenter's load
        // callbacks run.
        mentionAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        // Created here rather than in onViewCreated so that mPresenter exists before onViewCreated
        // and the send click use it.
        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(userBinder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        ViewGroup mainLayout = (ViewGroup) rootView.findViewById(R.id.layout_todo_creation_root);
        sortImageView = ((ImageView) rootView.findViewById(R.id.iv_sort));

        inputText = (AutoMentionedTextView) rootView.findViewById(R.id.et_input);
        inputText.setAdapter(mentionAdapter);
        inputText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence mentionKey) {
                // Each mention key the field reports narrows the adapter's suggestions.
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(mentionKey.toString());
                }
            }
        });

        sendButton = (BrandingImageButton) rootView.findViewById(R.id.btn_send);

        sortImageView.setOnClickListener(sortClickListener);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Only the text is checked here; write permission is applied separately in
                    // updateViews.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks: raw text "  " passes the first, trims to "" and fails the second, so
                // nothing is sent and the input is kept.
                if (!TextUtils.isEmpty(inputText.getText())) {
                    String content = inputText.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        // Mentions are resolved against the adapter's original values, not its
                        // currently filtered suggestions.
                        List<String> userIds = MentionedPeopleUtil.getMentionedUserIds(content, mentionAdapter.getOriginalValues());
                        mPresenter.addTodo(content, userIds);
                        clearInput();
                    }
                }
            }
        });

        // Called last because the presenter starts loading the binder here and its success
        // callback calls updateViews, which needs inputText and sendButton already assigned.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    @Override
    public void updateViews() {
        // Both views are hidden when there is no presenter or it denies writing; the send button
        // also needs non-empty text.
        boolean canWrite = mPresenter != null && mPresenter.canWrite();
        inputText.setVisibility(canWrite ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(canWrite && !TextUtils.isEmpty(inputText.getText()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // Members feed the same adapter that supplies suggestions and the list used to resolve
        // mentioned user ids.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }
}
