/*
 * Renders a list of invites as rows that show each invite's email and a status label. Each row
 * also gets a popup menu whose only entry asks the controller to delete that invite by id. getView
 * fills a row, reusing the given view when there is one, and wires the row's menu button to
 * showMenuForInvite with that row's invite.
 */
package us.velvivan.flexihub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

class InvitesAdapter extends ArrayAdapter<InviteInfo> {

    /**
     * Item id of the delete entry. The click listener in showMenuForInvite matches against this
     * same value, so the menu item and the switch must share it.
     */
    final int CONTEXT_MENU_DELETE = 1;

    public InvitesAdapter(Context context, ArrayList<InviteInfo> invites) {
        // Resource id 0 is passed because getView inflates its own row layout and never relies on
        // the base adapter's default view.
        super(context, 0, invites);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InviteInfo invite = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_invite, parent, false);
        }

        TextView inviteEmail = convertView.findViewById(R.id.inviteUserEmail);
        inviteEmail.setText(invite.mEmail);

        TextView inviteStatus = convertView.findViewById(R.id.inviteStatus);
        // The known statuses 'created' and 'accepted' map to localized labels, and any other
        // status text is shown exactly as received.
        if (invite.mStatus.equals("created")) {
            inviteStatus.setText(App.getMainActivity().getString(R.string.invite_status_created));
        } else if (invite.mStatus.equals("accepted")) {
            inviteStatus.setText(App.getMainActivity().getString(R.string.invite_status_accepted));
        } else {
            inviteStatus.setText(invite.mStatus);
        }

        ImageButton buttonInviteMenu = convertView.findViewById(R.id.inviteButtonMenu);
        buttonInviteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuForInvite(v, invite);
            }
        });

        return convertView;
    }

    public void showMenuForInvite(View v, final InviteInfo invite) {
        PopupMenu popup = new PopupMenu(App.getAppContext(), v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case CONTEXT_MENU_DELETE: {
                        Controller.instance().DeleteInvite(invite.mId);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
        });

        popup.getMenu().add(Menu.NONE, CONTEXT_MENU_DELETE, Menu.NONE, App.getMainActivity().getString(R.string.action_delete_invite));

        popup.show();
    }

}
