/*
 * Builds the @mention picker from the activity's room data. reset fills allUsers with every named
 * user except the current one and sorts it. filter copies the entries that match the search
 * keyword into shownUsers, the list the adapter draws. Every edit of the search box re-runs filter
 * through afterTextChanged. A tap posts the chosen Room.User on EventBus, closes the keyboard and
 * asks WangXiaoActivity to hide the selector.
 */
package com.jalrorix.wangxiao;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrorix.wangxiao.adapter.UserAdapter;
import com.jalrorix.wangxiao.bean.Room;
import com.tencent.qcloud.timchat.utils.PingyinUtil;
import com.tencent.qcloud.timchat.utils.TimHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user selector the activity shows for an @mention: the room's users but the user, filtered
 * by name or pinyin as the search box is typed in. The picked user is posted on EventBus (the
 * input that asked takes it, see InputFragment.onUserSelected) and the selector closes.
 */
public class SelectUserFragment extends BaseFragment {
    private EditText searchView;
    /**
     * Full sorted list built by reset; it is never handed to the adapter.
     */
    private final List<TimHelper.SearchableUser<Room.User>> allUsers = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so it is always refilled in place rather than
     * replaced.
     */
    private final List<TimHelper.SearchableUser<Room.User>> shownUsers = new ArrayList<>();
    private UserAdapter adapter;

    public static SelectUserFragment newInstance() {
        return new SelectUserFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_select_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = view.findViewById(R.id.select_user_search);
        RecyclerView listView = view.findViewById(R.id.select_user_list);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UserAdapter(shownUsers, activity);
        adapter.setOnItemClickListener(new UserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rejects positions outside the current list, such as a negative one or one from
                // before the list shrank.
                if (position < 0 || position >= shownUsers.size()) {
                    return;
                }
                Room.User user = shownUsers.get(position).getUser();
                // The keyboard is closed before the user is posted and before the selector hides.
                hideInput();
                EventBus.getDefault().post(user);
                WangXiaoActivity wx = getWxActivity();
                if (wx != null) {
                    wx.hideUserSelector();
                }
            }
        });
        listView.setAdapter(adapter);
        view.findViewById(R.id.select_user_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WangXiaoActivity wx = getWxActivity();
                if (wx != null) {
                    wx.hideUserSelector();
                }
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  li " filters the same as "li".
                filter(s.toString().trim());
            }
        });
        // First fill. Calls to reset that come before this point return early, because searchView
        // is still null.
        reset();
    }

    /**
     * Empties the search and reloads the users, for each time the selector is shown again.
     */
    public void reset() {
        // Before the view exists there is nothing to fill; onViewCreated calls reset again once it
        // does.
        if (searchView == null || activity == null) {
            return;
        }
        allUsers.clear();
        Room room = activity.getRoomData();
        // Without welcome data myId is -1, so no one is left out unless a user's id is -1.
        long myId = activity.welcome == null ? -1 : activity.welcome.id;
        if (room != null && room.users != null) {
            for (Room.User user : room.users) {
                // Users without a name are dropped, because both the searchable entry and the
                // pinyin sort use the name.
                if (user.id != myId && user.name != null) {
                    allUsers.add(new TimHelper.SearchableUser<>(user, user.name));
                }
            }
        }
        Collections.sort(allUsers, new Comparator<TimHelper.SearchableUser<Room.User>>() {
            @Override
            public int compare(TimHelper.SearchableUser<Room.User> u1, TimHelper.SearchableUser<Room.User> u2) {
                // Teachers and assistants first, then by pinyin.
                if (u1.getUser().isStudent() != u2.getUser().isStudent()) {
                    // A non-student always compares less than a student, whatever their names. For
                    // example, a student named A still sorts after a teacher named Z.
                    return u1.getUser().isStudent() ? 1 : -1;
                }
                return PingyinUtil.getPingYin(u1.getUser().name).compareTo(PingyinUtil.getPingYin(u2.getUser().name));
            }
        });
        // Emptying the text fires afterTextChanged, which filters with "". When the box is already
        // empty no change event comes, so filter is called directly to refresh the list.
        if (searchView.length() > 0) {
            searchView.setText("");
        } else {
            filter("");
        }
    }

    private void filter(String keyword) {
        shownUsers.clear();
        for (TimHelper.SearchableUser<Room.User> user : allUsers) {
            if (user.match(keyword)) {
                shownUsers.add(user);
            }
        }
        // Full refresh, because a new keyword can add and remove any rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the soft keyboard of the search box.
     */
    public void hideInput() {
        if (searchView == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        searchView.clearFocus();
    }
}
