/*
 * Lets the user list, create, rename, remove and pick profiles, and edit which queue templates
 * belong to a profile, by switching one ListView between two modes. Each change is sent as an SQL
 * statement through query with a query id, and onDatabaseQueryResult passes the result by that id
 * to a process method. That method reloads the affected list and switches mode on the UI thread.
 * The profile field holds the profile whose queues are shown, and TEMPLATES mode, the title and
 * any queue add or remove read it. Choosing a profile stores it with saveProfileInfo and finishes
 * with RESULT_OK, while Cancel in profiles mode finishes with RESULT_CANCELED.
 */
package pl.torritor.queuemanager.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.prilerix.cbprmobile.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.model.patient.Profile;
import pl.torritor.queuemanager.model.patient.Queue;
import pl.torritor.queuemanager.model.patient.QueueTemplate;

public class ProfilesActivity extends BaseActivity {
    /**
     * Positions of the entries in itemsOptionsProfiles. The list dialog returns the tapped
     * position, and showDialogOptionsProfiles matches it against these, so they must follow the
     * order of the array built in onCreate.
     */
    private static final int INDEX_CHOOSE_PROFILE = 0;
    private static final int INDEX_EDIT_PROFILE = 1;
    private static final int INDEX_RENAME_PROFILE = 2;
    private static final int INDEX_REMOVE_PROFILE = 3;

    private ListView lvProfiles;
    private ProfilesAdapter adapterProfiles;
    private QueueAdapter adapterTemplates;
    private String[] itemsOptionsProfiles;
    /**
     * Holds a single entry, remove, so any positive answer in the queue options dialog means
     * remove.
     */
    private String[] itemsOptionsQueues;
    /**
     * onItemClick indexes these lists by row position, so they must be in the order the adapters
     * show. setMode keeps that true by pushing each list into its adapter after it is refilled.
     */
    private List<Profile> listProfiles = new ArrayList<>();
    private List<Queue> listQueues = new ArrayList<>();
    /**
     * Decides which adapter the ListView shows and what item clicks, Create and Cancel do.
     */
    private Mode mode = Mode.PROFILES;
    /**
     * The profile tapped or opened last. getProfileQueues sets it before loading, so the TEMPLATES
     * title and the add and remove statements use the profile whose queues are on screen.
     */
    private Profile profile;
    private Button btnCreate;
    private Button btnCancel;
    /**
     * The dialog shown last by showDialogInput. The keyboard Done handler closes it, and onDestroy
     * dismisses it so it does not outlive the activity.
     */
    private AlertDialog dialogRename;

    private enum Mode{PROFILES, TEMPLATES}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_profiles);

        itemsOptionsProfiles = new String[]{
                getString(R.string.choose),
                getString(R.string.edit),
                getString(R.string.rename),
                getString(R.string.remove),
        };
        itemsOptionsQueues = new String[]{
                getString(R.string.remove),
        };

        // Must run before any query result arrives, because the result handlers call setMode,
        // which uses the adapters and buttons created here.
        initControls();

        // Starts loading the profile list shown in PROFILES mode.
        getProfiles();
    }

    /**
     * Swaps the adapter, title and Create button label for the given mode. The process methods
     * call it on the UI thread after refilling the matching list, so the adapter always gets the
     * fresh data.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.PROFILES) {
            adapterProfiles.setList(listProfiles);
            lvProfiles.setAdapter(adapterProfiles);
            setTitle(getString(R.string.profiles));
            btnCreate.setText(R.string.create);
        } else {
            adapterTemplates.setList(listQueues);
            lvProfiles.setAdapter(adapterTemplates);
            // For a profile named X, the title is the queues string followed by dla "X", so
            // profile must be set before TEMPLATES mode.
            setTitle(getString(R.string.queues) + " dla \"" + profile.getName() + "\"");
            btnCreate.setText(R.string.add);
        }

        // Hides the wait indicator that getProfileQueues shows before it loads.
        hidePleaseWait();
    }

    private void initControls() {
        lvProfiles = findViewById(R.id.lvProfiles);
        adapterProfiles = new ProfilesAdapter(this, 0);
        adapterProfiles.setList(listProfiles);

        adapterTemplates = new QueueAdapter(this, 0);
        adapterTemplates.setList(listQueues);

        lvProfiles.setAdapter(adapterProfiles);
        lvProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In PROFILES mode the tapped profile is remembered in the field before its
                // options open. In TEMPLATES mode the current profile id and the tapped queue's
                // template id are passed on, which is what the DELETE in removeQueueFromProfile
                // needs.
                if (mode == Mode.PROFILES) {
                    profile = listProfiles.get(position);
                    showDialogOptionsProfiles(profile);
                } else {
                    Queue queue = listQueues.get(position);
                    showDialogOptionsQueues(profile.getId(), queue.getQueueTemplate().getId());
                }
            }
        });

        btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In PROFILES mode Create asks for a new profile name. In TEMPLATES mode it loads
                // every queue so one can be picked and added to the current profile.
                if (mode == Mode.PROFILES) {
                    showDialogCreateProfile();
                } else {
                    // QUERY_ID_GET_QUEUES routes the result to processGetQueues.
                    getQueues(QUERY_ID_GET_QUEUES, 0, 0);
                }
            }
        });
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In TEMPLATES mode Cancel goes back instead of leaving: reloading the profiles
                // ends in processGetProfiles, which switches to PROFILES mode.
                if (mode == Mode.PROFILES) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    getProfiles();
                }
            }
        });
    }

    /**
     * The ids are captured as finals for the callback. Because the only option is remove, any
     * positive answer deletes the link between the profile and the template.
     */
    private void showDialogOptionsQueues(final int profileId, final int templateId) {
        ui.showDialogList(getString(R.string.options),
                itemsOptionsQueues,
                getString(R.string.cancel),
                new UIUtil.Result() {
            @Override
            public boolean onResult(UIUtil.Result.Type type, Object parameter) {
                if (type == UIUtil.Result.Type.POSITIVE) {
                    removeQueueFromProfile(profileId, templateId);
                }
                return false;
            }
        });
    }

    /**
     * Opens an empty name field. Save or the Done key passes the typed text to createProfile, and
     * Cancel sends nothing.
     */
    private void showDialogCreateProfile() {
        showDialogInput(getString(R.string.new_profile), getString(R.string.enter_name), "",
                new String[]{getString(R.string.save), getString(R.string.cancel)},
                new UIUtil.Result() {
                    @Override
                    public boolean onResult(UIUtil.Result.Type type, Object parameter) {
                        if (type == UIUtil.Result.Type.POSITIVE) {
                            String name = (String) parameter;
                            createProfile(name);
                        }
                        return false;
                    }
                });
    }

    private void showDialogOptionsProfiles(final Profile profile) {
        ui.showDialogList(getString(R.string.options),
                itemsOptionsProfiles,
                getString(R.string.cancel),
                new UIUtil.Result() {
                    @Override
                    public boolean onResult(UIUtil.Result.Type type, Object parameter) {
                        if (type == UIUtil.Result.Type.POSITIVE) {
                            // The parameter is the tapped index into itemsOptionsProfiles. For
                            // example, 2 is INDEX_RENAME_PROFILE.
                            int optionIndex = (int) parameter;
                            switch (optionIndex) {
                                case INDEX_CHOOSE_PROFILE:
                                    // Stores the chosen profile's id and name before finishing
                                    // with RESULT_OK, so the caller sees the choice.
                                    saveProfileInfo(profile.getId(), profile.getName());
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                                case INDEX_EDIT_PROFILE:
                                    // Loads this profile's queues; the result switches the list to
                                    // TEMPLATES mode.
                                    getProfileQueues(profile);
                                    break;
                                case INDEX_RENAME_PROFILE:
                                    // The rename field starts with the current name, so the user
                                    // edits it rather than retyping it.
                                    showDialogInput(getString(R.string.rename),
                                            getString(R.string.enter_name),
                                            profile.getName(),
                                            new String[]{getString(R.string.save), getString(R.string.cancel)},
                                            new UIUtil.Result() {
                                                @Override
                                                public boolean onResult(UIUtil.Result.Type type,
                                                                        Object parameter) {
                                                    if (type == UIUtil.Result.Type.POSITIVE) {
                                                        String name = (String) parameter;
                                                        renameProfile(profile, name);
                                                    }
                                                    return false;
                                                }
                                            });
                                    break;
                                case INDEX_REMOVE_PROFILE:
                                    showQuestionRemoveProfile(profile);
                                    break;
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Sets profile before sending the query, so the result and later add or remove calls refer to
     * this profile. The wait indicator shown here is hidden by setMode. The add and remove
     * handlers also call this method to refresh the list after a change.
     */
    protected void getProfileQueues(Profile profile) {
        this.profile = profile;
        queryGetProfileQueueTemplates(profile.getId(), null);
        showPleaseWait();
    }

    /**
     * Deletes only the link row between the profile and the template; the profile and the template
     * themselves stay.
     */
    private void removeQueueFromProfile(int profileId, int templateId) {
        // The result returns under its id to processRemoveQueueFromProfile.
        query(QUERY_ID_REMOVE_QUEUE_FROM_PROFILE, "DELETE FROM PROFIL_SZABLON " +
                "WHERE ID_PROFIL = " + profileId + " AND ID_SZABLON = " + templateId);
    }

    /**
     * Builds a one-line text dialog. Save and the keyboard Done key both report the typed text as
     * POSITIVE to result, which may be null, while the negative button does nothing. buttons needs
     * at least two entries: index 0 labels Save and index 1 labels Cancel.
     */
    public void showDialogInput(String title, String hint, String text,
                                String[] buttons,
                                final UIUtil.Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // TextUtils.isEmpty also accepts null, so a null or empty title leaves the dialog without
        // one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        final AppCompatEditText input = new AppCompatEditText(this);
        // setTextAlignment exists only from API 17 on, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        input.setHint(hint);
        // A single-line text field with the Done action, so the keyboard's action key reaches
        // onEditorAction as IME_ACTION_DONE.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setMaxLines(1);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (result != null) {
                        result.onResult(UIUtil.Result.Type.POSITIVE, input.getText().toString());
                    }
                    // Done answers like Save, so the dialog closes as after Save.
                    dialogRename.dismiss();
                }
                // Returning false leaves the key event to the default editor handling.
                return false;
            }
        });

        // Prefills the field, for example with the current name when renaming.
        input.setText(text);
        builder.setView(input);

        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result != null) {
                    result.onResult(UIUtil.Result.Type.POSITIVE, input.getText().toString());
                }
            }
        });
        builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // show both creates and displays the dialog, and the returned dialog is kept so the Done
        // handler and onDestroy can dismiss it.
        dialogRename = builder.show();

        // Focus and the keyboard are requested 500 ms after the dialog is shown. onDestroy removes
        // this callback, so it does not run after the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                input.requestFocusFromTouch();
                UIUtil.showKeyboard(ProfilesActivity.this, input);
            }
        }, 500);
    }

    private void createProfile(String name) {
        // Single quotes are doubled so the name forms one SQL string literal, e.g. it's becomes
        // 'it''s'.
        query(QUERY_ID_CREATE_PROFILE, "INSERT INTO PROFIL (NAZWA, TYP) VALUES " +
                "('" + name.replace("'", "''") + "', 'L')");
    }

    private void addQueueToProfile(final QueueTemplate qt) {
        // Reads the profile field, so TEMPLATES mode must have set it.
        query(QUERY_ID_ADD_QUEUE_TO_PROFILE, "INSERT INTO PROFIL_SZABLON (ID_PROFIL, ID_SZABLON) VALUES " +
                "(" + profile.getId() + ", " + qt.getId() + ")");
    }

    private void renameProfile(Profile profil, String name) {
        // Uses the same quote doubling as createProfile.
        query(QUERY_ID_RENAME_PROFILE, "UPDATE PROFIL SET NAZWA = '" + name.replace("'", "''") + "' WHERE ID = " + profil.getId());
    }

    /**
     * Asks for confirmation with the profile name in the message, and only a yes answer removes
     * it.
     */
    private void showQuestionRemoveProfile(final Profile profil) {
        ui.showDialogQuestion(getString(R.string.warning),
                getString(R.string.question_remove_profile, profil.getName()),
                new String[]{getString(R.string.yes), getString(R.string.no)},
                new UIUtil.Result() {
                    @Override
                    public boolean onResult(UIUtil.Result.Type type, Object parameter) {
                        if (type == UIUtil.Result.Type.POSITIVE) {
                            removeProfile(profil);
                        }
                        return false;
                    }
                });
    }

    private void removeProfile(Profile profil) {
        // The result goes to processProfile, like rename and create.
        query(QUERY_ID_REMOVE_PROFILE, "DELETE FROM PROFIL WHERE ID = " + profil.getId());
    }

    @Override
    protected void onDatabaseQueryResult(int id, Object result) {
        // A Boolean result is the outcome of a statement, and any other result is a list of rows.
        // ok defaults to true and data to an empty list, so each handler gets the kind of value it
        // expects. Any exception thrown by a handler is caught and only logged.
        try {
            boolean ok = true;
            ArrayList<HashMap> data = new ArrayList<>();
            if (result instanceof Boolean) {
                ok = (boolean) result;
            } else {
                data = (ArrayList<HashMap>) result;
            }

            switch (id) {
                case QUERY_ID_GET_QUEUES:
                    processGetQueues(data);
                    break;
                case QUERY_ID_GET_PROFILES:
                    processGetProfiles(data);
                    break;
                case QUERY_ID_GET_PROFILE_QUEUES:
                    processGetProfileQueueTemplates(data);
                    break;
                // All three statements that change profiles end the same way: a reload of the
                // profile list on success.
                case QUERY_ID_RENAME_PROFILE:
                case QUERY_ID_CREATE_PROFILE:
                case QUERY_ID_REMOVE_PROFILE:
                    processProfile(ok);
                    break;
                case QUERY_ID_REMOVE_QUEUE_FROM_PROFILE:
                    processRemoveQueueFromProfile(ok);
                    break;
                case QUERY_ID_ADD_QUEUE_TO_PROFILE:
                    processAddQueueToProfile(ok);
                    break;
            }
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), "onDatabaseQueryResult", e);
        }
    }

    /**
     * Runs on the UI thread. On success it reloads the current profile's queues, so the added one
     * appears; on failure it shows a toast.
     */
    private void processAddQueueToProfile(final boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    getProfileQueues(profile);
                } else {
                    ui.showToast(getString(R.string.warning_unexpected_error));
                }
            }
        });
    }

    /**
     * Offers every queue in a picker, from a list of its own, so listQueues keeps the profile's
     * queues on screen. The picked template is then added to the current profile.
     */
    private void processGetQueues(final ArrayList<HashMap> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A separate list, so the queues on screen in listQueues stay unchanged while
                // picking.
                final List<Queue> queues = new ArrayList<>();
                // An empty result only shows a toast.
                if (list.isEmpty()) {
                    ui.showToast(getString(R.string.no_data));
                } else {
                    // items[i] and queues entry i share an index, so the index picked in the
                    // dialog maps back to its queue.
                    int i = 0;
                    String[] items = new String[list.size()];
                    Iterator<HashMap> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Queue queue = readQueueFromRow(iterator);
                        items[i] = queue.getQueueTemplate().getName();
                        queues.add(queue);
                        i++;
                    }
                    ui.showDialogList(getString(R.string.choose_queue),
                            items,
                            getString(R.string.cancel),
                            new UIUtil.Result() {
                                @Override
                                public boolean onResult(UIUtil.Result.Type type, Object parameter) {
                                    if (type == UIUtil.Result.Type.POSITIVE) {
                                        int index = (int) parameter;
                                        Queue queue = queues.get(index);
                                        addQueueToProfile(queue.getQueueTemplate());
                                    }
                                    return false;
                                }
                            });
                }
            }
        });
    }

    /**
     * On success the current profile's queues are reloaded without the removed one. On failure a
     * toast is shown on the UI thread.
     */
    private void processRemoveQueueFromProfile(boolean ok) {
        if (ok) {
            getProfileQueues(profile);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ui.showToast(getString(R.string.warning_unexpected_error));
                }
            });
        }
    }

    /**
     * Rebuilds listQueues from the rows. Each row becomes a Queue wrapping a template with
     * ID_SZABLON, 0 if missing, and NAZWA, empty if missing. The list is cleared first, so a
     * refresh replaces its contents instead of appending, and an empty result still switches to
     * TEMPLATES mode with an empty list.
     */
    private void processGetProfileQueueTemplates(ArrayList<HashMap> list) {
        listQueues.clear();
        if (!list.isEmpty()) {
            for (HashMap row : list) {
                int idTemplate = getIntFromRow(row, "ID_SZABLON", 0);
                String name = getStringFromRow(row, "NAZWA", "");
                QueueTemplate queueTemplate = new QueueTemplate();
                queueTemplate.setId(idTemplate);
                queueTemplate.setName(name);

                Queue queue = new Queue();
                queue.setQueueTemplate(queueTemplate);

                listQueues.add(queue);
            }
        }
        // setMode touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMode(Mode.TEMPLATES);
            }
        });
    }

    /**
     * On success the profile list is reloaded to show the change, and on failure a toast is shown
     * on the UI thread.
     */
    private void processProfile(boolean ok) {
        if (ok) {
            getProfiles();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ui.showToast(getString(R.string.warning_unexpected_error));
                }
            });
        }
    }

    /**
     * Clears listProfiles and refills it from the rows, then switches to PROFILES mode on the UI
     * thread. That also returns from TEMPLATES mode after Cancel.
     */
    private void processGetProfiles(ArrayList<HashMap> list) {
        listProfiles.clear();
        Iterator<HashMap> iterator = list.iterator();
        while (iterator.hasNext()) {
            Profile profil = readProfileFromRow(iterator);
            listProfiles.add(profil);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMode(Mode.PROFILES);

                hidePleaseWait();
            }
        });
    }

    @Override
    protected void onDatabaseQueryError(int id, Throwable e) {
        super.onDatabaseQueryError(id, e);
    }

    @Override
    protected void onDestroy() {
        // Closes the last input dialog and drops the pending focus runnable, so neither acts on a
        // destroyed activity.
        if (dialogRename != null) {
            dialogRename.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
