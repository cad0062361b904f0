/*
 * Builds and evolves the app's local SQLite store for mail accounts, folders, messages,
 * attachments, contacts, signatures and settings, and holds the SQL text the rest of the app runs
 * against it. createSchema drops and recreates every table and stamps the database at version 4.
 * applyUpdateScripts moves an existing database forward by running numbered asset scripts one
 * version at a time. Most queries use ? placeholders for bound arguments, but several carry word
 * markers such as folderArg, whereArg, orderArg, searchScript, searchArg and typeArg, which
 * callers must replace in the text before running them; MessageQueryBuilder fills the markers of
 * messagesPagedQuery.
 */
package com.zalvitec.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvitec.mobile.utils.AssetUtils;

import org.apache.commons.lang.StringUtils;

public class MailDatabase {

    // Runs the asset scripts update_db/db_<n>.txt for every version after currentVersion up to newVersion
    public static void applyUpdateScripts(Context ctx, SQLiteDatabase db, int currentVersion, int newVersion) {

        // The bounds make currentVersion exclusive and newVersion inclusive: going from 2 to 4
        // reads db_3.txt and then db_4.txt, in that order, and if newVersion is not greater than
        // currentVersion nothing runs.
        for (int i = currentVersion + 1; i < newVersion + 1; i++) {
            try {
                // Any exception while reading, including a missing asset, lands in the catch
                // below, so one absent version file does not stop later versions from being
                // applied.
                String script = AssetUtils.readAssetFile(ctx, "update_db/db_" + i + ".txt");

                // A blank script is treated as a version with no changes.
                if (!StringUtils.isBlank(script)) {

                    executeScript(db, script);
                }

            } catch (Exception ex) {
                // a missing or unreadable script is skipped
            }
        }

    }

    /**
     * Runs a script as separate statements because SQLiteDatabase.execSQL takes one statement per
     * call; the text is cut at every semicolon, so each script statement must end with one and
     * contain none inside.
     */
    private static void executeScript(SQLiteDatabase db, String script) {

        if (!StringUtils.isBlank(script)) {
            String[] scripts = script.split(";");
            for (int i = 0; i < scripts.length; i++) {
                try {
                    db.execSQL(scripts[i]);
                } catch (Exception sub_ex) {
                    // a failing statement does not stop the rest of the script
                }
            }
        }
    }


    /**
     * Rebuilds the whole schema from scratch, so every existing row in these tables is lost; each
     * table is dropped before it is created, which lets the method run on a new or an existing
     * database. A null database is ignored and its version is left untouched.
     */
    public static void createSchema(SQLiteDatabase db) {

        if (db != null) {

            // Any failing statement stops the rebuild midway, and the catch then resets the
            // version and raises an Error, an unchecked throwable that reaches the caller.
            try {
                // Drop/recreate the database.
                String sqlScript = null;

                //accounts
                sqlScript = "DROP TABLE IF EXISTS account;";
                db.execSQL(sqlScript);

                sqlScript = "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, dom_id INTEGER NOT NULL,  acct_id INTEGER NOT NULL, encriptPass STRING, email STRING NOT NULL, fullName STRING DEFAULT NULL,date INTEGER,password STRING,session_id STRING DEFAULT NULL, status INTEGER DEFAULT 0, ab_id INTEGER DEFAULT 0 );";
                db.execSQL(sqlScript);
                // The unique index allows one account row per email address, so inserting a second
                // row with the same email fails.
                sqlScript = "CREATE UNIQUE INDEX IF NOT EXISTS a_email_key ON account(email);";
                db.execSQL(sqlScript);

                // message folders
                sqlScript = "DROP TABLE IF EXISTS folder;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id INTEGER, acct_id INTEGER, dom_id INTEGER, name TEXT, last_updated INTEGER, visible_limit INTEGER, status TEXT, " +
                        " type INTEGER, parent_id INTEGER default NULL, position INTEGER DEFAULT NULL, number_unread INTEGER DEFAULT 0, total INTEGER DEFAULT 0, modify_time INTEGER default NULL, revision INTEGER DEFAULT 0)";
                db.execSQL(sqlScript);

                //contacts groups
                sqlScript = "DROP TABLE IF EXISTS group_contact;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE group_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, aff_prov_id INTEGER, acct_id INTEGER, dom_id INTEGER, parent_id INTEGER, local_parent_id INTEGER, name TEXT, group_type INTEGER, ab_type INTEGER, position INTEGER, num_contact INTEGER, num_favourite INTEGER);";
                db.execSQL(sqlScript);

                //contacts
                sqlScript = "DROP TABLE IF EXISTS contact;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE  TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, dom_id INTEGER, ab_type INTEGER, name TEXT, email TEXT, star INTEGER);";
                db.execSQL(sqlScript);

                //multivalue contact's groups
                sqlScript = "DROP TABLE IF EXISTS contact_group_member;";
                db.execSQL(sqlScript);
                // Links contacts to groups many-to-many, and is created after group_contact and
                // contact because its foreign keys name them; deleting a group or contact removes
                // its link rows only on a connection with SQLite foreign-key enforcement switched
                // on.
                sqlScript = "CREATE TABLE contact_group_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_contact_id INTEGER, local_group_id INTEGER, " +
                        "FOREIGN KEY (local_group_id) REFERENCES group_contact(_id) ON DELETE CASCADE, FOREIGN KEY (local_contact_id) REFERENCES contact(_id) ON DELETE CASCADE);";
                db.execSQL(sqlScript);


                // Indexes are dropped before being created so a rerun starts from the current
                // definitions; f_acct is only dropped here and is not recreated.
                sqlScript = "DROP INDEX IF EXISTS f_name;";
                db.execSQL(sqlScript);
                sqlScript = "DROP INDEX IF EXISTS f_pos;";
                db.execSQL(sqlScript);
                sqlScript = "DROP INDEX IF EXISTS f_parent;";
                db.execSQL(sqlScript);
                sqlScript = "DROP INDEX IF EXISTS f_acct;";
                db.execSQL(sqlScript);
                sqlScript = "DROP INDEX IF EXISTS f_uniqueName;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE INDEX IF NOT EXISTS f_name ON folder(name)";
                db.execSQL(sqlScript);
                sqlScript = "CREATE INDEX IF NOT EXISTS f_pos ON folder(position)";
                db.execSQL(sqlScript);
                sqlScript = "CREATE INDEX IF NOT EXISTS f_parent ON folder(parent_id)";
                db.execSQL(sqlScript);
                // SQLite treats NULLs as distinct in a unique index, so two top-level folders with
                // NULL parent_id and the same name, account and domain are both accepted; the
                // uniqueness bites only among folders with a non-null parent.
                sqlScript = "CREATE UNIQUE INDEX IF NOT EXISTS f_uniqueName ON folder(parent_id, name, acct_id, dom_id)";
                db.execSQL(sqlScript);


                sqlScript = "DROP TABLE IF EXISTS message;";
                db.execSQL(sqlScript);
                // Created after folder because local_folder_id references folder(_id); deleting a
                // folder cascades to its messages under the same enforcement condition as the link
                // table.
                sqlScript = "CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT, local_folder_id INTEGER DEFAULT NULL ,uid INTEGER, subject STRING, read INTEGER DEFAULT 0, date INTEGER DEFAULT NULL, flag INTEGER," +
                        " html_content TEXT, text_content TEXT, attachment_count INTEGER DEFAULT 0," +
                        " mime_type INTEGER, star INTEGER DEFAULT 0, sender TEXT DEFAULT NULL, has_attachment INTEGER DEFAULT 0, to_list TEXT, cc_list TEXT, bcc_list TEXT, status INTEGER DEFAULT NULL, " +
                        " modify_time LONG DEFAULT NULL, loaded_content INTEGER DEFAULT 0, " +
                        " FOREIGN KEY (local_folder_id) REFERENCES folder(_id) ON DELETE CASCADE)";
                db.execSQL(sqlScript);
                sqlScript = "CREATE INDEX IF NOT EXISTS f_date ON message(date)";
                db.execSQL(sqlScript);

                sqlScript = "DROP TABLE IF EXISTS attachment;";
                db.execSQL(sqlScript);
                // Attachment rows reference message(_id), so this table must come after message in
                // the creation order.
                sqlScript = "CREATE TABLE attachment (atm_id INTEGER PRIMARY KEY AUTOINCREMENT , message_id INTEGER DEFAULT NULL ,name STRING, store_data INTEGER,content_uri STRING, size LONG, mime_type INTGER, " +
                        " FOREIGN KEY (message_id) REFERENCES message(_id) ON DELETE CASCADE)";
                db.execSQL(sqlScript);

                sqlScript = "DROP TABLE IF EXISTS user_info;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE user_info (user_id INTEGER PRIMARY KEY AUTOINCREMENT , message_id INTEGER DEFAULT NULL ,email STRING, name STRING , type INTEGER)";
                db.execSQL(sqlScript);

                sqlScript = "DROP TABLE IF EXISTS settings;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, email STRING, default_folder INTEGER, notification INTEGER, preview INTEGER, signature INTEGER, " +
                        "signature_content STRING, sync_mail_box INTEGER, font_size INTEGER, modify_time INTEGER default NULL, used_storage LONG default NULL, ab_visible INTEGER DEFAULT 0, " +
                        "date_format STRING)";
                db.execSQL(sqlScript);

                sqlScript = "DROP TABLE IF EXISTS signature;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE signature (_id INTEGER PRIMARY KEY AUTOINCREMENT, signature_id INTEGER, acct_id INTEGER, dom_id INTEGER, title STRING, content STRING )";
                db.execSQL(sqlScript);

                sqlScript = "DROP TABLE IF EXISTS revision_message;";
                db.execSQL(sqlScript);
                sqlScript = "CREATE TABLE revision_message (_id INTEGER PRIMARY KEY AUTOINCREMENT , local_message_id INTEGER DEFAULT NULL, changes TEXT, old_folder_path STRING)";
                db.execSQL(sqlScript);

            } catch (Exception e) {
                // Version 0 is recorded before throwing, so a partly built schema is not labelled
                // with the version set below.
                db.setVersion(0);
                throw new Error(
                        "Database upgrade failed! Resetting your DB version to 0 to force a full schema recreation.");
            }
            // Reached only when every statement succeeded; the read-back check turns a version
            // that did not stick into an Error.
            db.setVersion(4);
            if (db.getVersion() != 4) {
                throw new Error("Database upgrade failed!");
            }
        }

    }

    //--------------------------------------------QUERIES ---------------------------------------------------------------------------

    public static String folderRowIdQuery = "SELECT _id FROM folder f WHERE folder_id = ?";

    /**
     * total_local counts each folder's locally stored messages through a correlated subquery;
     * because of its GROUP BY, a folder with no messages gets NULL rather than 0, while
     * number_unread and total come from the stored folder columns.
     */
    public static String foldersWithCountQuery = "SELECT f._id, f.folder_id, f.name, f.type, f.parent_id, f.position, " +
            "(SELECT count(*) FROM message m WHERE f._id = m.local_folder_id GROUP BY m.local_folder_id) as total_local, f.number_unread, f.total " +
            " FROM folder f";

    /**
     * Shared SELECT for the folder queries below, which append a WHERE clause; it ends with a
     * space so the suffix can follow directly.
     */
    public static String folderBaseQuery = "SELECT f._id, f.folder_id, f.type, f.parent_id, f.name, " +
            "(SELECT count(*) FROM message m WHERE f._id = m.local_folder_id GROUP BY m.local_folder_id) as total_local, f.number_unread, f.total, f.revision FROM folder f ";

    /**
     * The trailing ? stands alone as a condition, so the value bound to it decides whether any row
     * passes; names starting with INBOX.Trash are excluded, and rows are ordered by parent, then
     * position.
     */
    public static String specialFoldersQuery = folderBaseQuery + " WHERE f.type = 6 AND f.name not like 'INBOX.Trash%' AND ? ORDER BY f.parent_id, f.position";

    /**
     * Same shape as the query above, but accepts folder types 1, 6 and 9.
     */
    public static String visibleFoldersQuery = folderBaseQuery + " WHERE (f.type = 1 OR f.type = 6 OR f.type = 9) AND f.name not like 'INBOX.Trash%' AND ? ORDER BY f.parent_id, f.position";

    public static String folderByIdQuery = folderBaseQuery + " WHERE f._id = ?";

    /**
     * COLLATE NOCASE makes the comparison ignore ASCII letter case, so inbox finds INBOX.
     */
    public static String folderByNameQuery = folderBaseQuery + " WHERE f.name = ? COLLATE NOCASE";

    public static String folderByTypeQuery = folderBaseQuery + " WHERE type=? AND acct_id=? AND dom_id=?";

    public static String childFolderCountQuery = "SELECT count(*) AS total_child FROM folder WHERE parent_id = ?";

    /**
     * Uids are matched within one folder, so the same uid in two folders belongs to two different
     * rows.
     */
    public static String messageByUidQuery = "SELECT _id, message_id, uid FROM message WHERE uid = ? AND local_folder_id = ?";

    public static String messageByMessageIdQuery = "SELECT _id, message_id, uid FROM message WHERE message_id = ?";

    /**
     * Returns the oldest messages first, up to the bound limit, among those dated on or before the
     * bound date.
     */
    public static String messagesBeforeDateQuery = " SELECT _id, message_id, uid, subject, flag, text_content, attachment_count, star, date, has_attachment, sender " +
            " FROM message WHERE date <= ? ORDER BY date LIMIT ?";

    /**
     * Unaliased base for WHERE clauses that use plain column names; messageAliasBaseQuery is the
     * form for clauses written with the m alias.
     */
    public static String messageBaseQuery = " SELECT _id, message_id, uid, subject, read, flag, text_content, attachment_count, star, date, has_attachment, sender, status " +
            " FROM message ";

    public static String messageAliasBaseQuery = " SELECT m._id, m.message_id, m.uid, m.subject, m.read, m.flag, m.text_content, m.attachment_count, m.star, m.date, m.has_attachment, m.sender, m.status " +
            " FROM message m";

    public static String messagesInFolderQuery = messageAliasBaseQuery +
            " WHERE m.local_folder_id = ?";

    public static String messagesInFolderBeforeDateQuery = messageBaseQuery + " WHERE local_folder_id = ? AND date <= ?  ORDER BY date DESC ";

    public static String messagesInFolderByUidsQuery = messageBaseQuery + " WHERE local_folder_id = ? AND uid IN (?)";

    public static String messageByIdBaseQuery = messageBaseQuery + " WHERE message_id = ? ";

    /**
     * Matches on uid alone with no folder condition, so every message row carrying that uid is
     * updated.
     */
    public static String updateMessageFlagStarQuery = "UPDATE message SET flag = ? , star = ? WHERE uid = ?";

    public static String latestAccountEmailQuery = "SELECT email FROM account ORDER BY date DESC LIMIT 1";

    /**
     * Has no WHERE clause, so it rewrites dom_id, acct_id and date on every account row.
     */
    public static String updateAccountDomAcctQuery = "UPDATE account SET dom_id = ?, acct_id = ?, date =?";

    public static String accountEmailExistsQuery = "SELECT email FROM account WHERE email = ?";

    public static String groupContactByTypeAccountQuery = "SELECT _id, group_id, name, parent_id, group_type, position, ab_type, (SELECT count(*) FROM contact_group_member c_g WHERE c_g.local_group_id = g._id) as total " +
            "FROM group_contact g LEFT JOIN account a ON a._id = g.local_account_id WHERE ab_type = ? AND a.acct_id = ? AND a.dom_id = ?";

    /**
     * total_local is the live count of membership rows, while num_contact is the stored column;
     * the three bound values are address-book type, account and domain.
     */
    public static String groupContactsQuery = "SELECT g._id, group_id, name, parent_id, aff_prov_id, group_type, position, ab_type, num_contact, local_parent_id, num_favourite, " +
            "(SELECT count(*) FROM contact_group_member c_g WHERE c_g.local_group_id = g._id) as total_local " +
            "FROM group_contact g WHERE ab_type = ? AND g.acct_id = ? AND g.dom_id = ?";

    /**
     * Same columns as groupContactsQuery, limited to groups with a positive num_favourite and a
     * group_type other than 2.
     */
    public static String favouriteGroupsQuery = "SELECT g._id, group_id, name, parent_id, aff_prov_id, group_type, position, ab_type, num_contact, local_parent_id, num_favourite, " +
            "(SELECT count(*) FROM contact_group_member c_g WHERE c_g.local_group_id = g._id) as total_local " +
            "FROM group_contact g WHERE ab_type = ? AND g.acct_id = ? AND g.dom_id = ? AND num_favourite > 0 AND group_type != 2";

    public static String groupIdForAccountQuery = "SELECT g._id FROM group_contact g LEFT JOIN account a ON a._id = g.local_account_id " +
            "WHERE g.ab_type = ?  AND g.group_id = ? AND a.acct_id = ? AND a.dom_id = ?";

    public static String groupIdWithTypeQuery = "SELECT g._id FROM group_contact g WHERE g.ab_type = ?  AND g.group_id = ? AND g.group_type = ? AND g.acct_id = ? AND g.dom_id = ?";

    public static String groupIdQuery = "SELECT g._id FROM group_contact g WHERE g.ab_type = ?  AND g.group_id = ? AND g.acct_id = ? AND g.dom_id = ?";

    public static String groupRowsWithTypeQuery = "SELECT * FROM group_contact g WHERE g.ab_type = ? AND g.group_id = ? AND g.group_type = ? AND g.acct_id = ? AND g.dom_id = ?";

    public static String starredContactsQuery = "SELECT c._id, c.contact_id, c.ab_type, c.dom_id, c.name, c.email, c.star FROM  contact c WHERE c.ab_type = ? AND c.star = ?";

    public static String groupMembersQuery = "SELECT c._id, c.contact_id, c.ab_type, c.dom_id, c.name, c.email, c.star, m.local_group_id FROM  contact c, contact_group_member m WHERE m.local_contact_id = c._id and m.local_group_id = ?";

    /**
     * The join yields one row per membership, so a contact in three groups comes back as three
     * rows, each with its own local_group_id.
     */
    public static String contactGroupMembersQuery = "SELECT c._id, c.contact_id, c.ab_type, c.dom_id, c.name, c.email, c.star, m.local_group_id FROM contact c LEFT JOIN contact_group_member m ON c._id=m.local_contact_id WHERE m.local_contact_id = ?";

    public static String contactByContactIdQuery = "SELECT c._id, c.contact_id, c.ab_type, c.dom_id, c.name, c.email, c.star, m.local_group_id FROM contact c LEFT JOIN contact_group_member m " +
            "ON c._id=m.local_contact_id WHERE c.contact_id = ? AND c.ab_type = ? AND c.dom_id = ?";

    public static String markContactStarredQuery = "UPDATE contact SET star = 1 WHERE _id=?";

    /**
     * Finds the message just before a given one: the UNION collects messages with the same date
     * and a smaller uid plus all messages with an earlier date, and with an empty orderArg the
     * descending sort with LIMIT 1 keeps the closest. For date 100 and uid 7, date 100 uid 5 wins
     * over date 99. The Arg markers are replaced as text, not bound; whereArg must be empty or
     * begin with AND, and orderArg empty or end with a comma.
     */
    public static String previousMessageQuery = "SELECT m._id, m.message_id, m.local_folder_id, m.uid, m.subject, m.read, m.date, m.flag, m.html_content, m.loaded_content, m.text_content, " +
            "m.attachment_count, m.has_attachment, m.mime_type, m.to_list, m.cc_list, m.bcc_list, " +
            "m.star, m.sender, m.status, f.name AS folderName " +
            "FROM " +
            "(SELECT * FROM message WHERE date = dateArg AND uid < uidArg UNION SELECT * FROM message WHERE date < dateArg) as m " +
            "LEFT JOIN attachment a ON m._id = a.message_id LEFT JOIN folder f ON f._id = m.local_folder_id " +
            "WHERE m.local_folder_id = folderArg whereArg ORDER BY orderArg m.date DESC,m.uid DESC LIMIT 1";

    /**
     * Mirror of previousMessageQuery: the UNION gathers later uids on the same date plus all later
     * dates, and the ascending sort with LIMIT 1 picks the nearest following message; the same
     * text markers must be replaced.
     */
    public static String nextMessageQuery = "SELECT m._id, m.message_id, m.local_folder_id, m.uid, m.subject, m.read, m.date, m.flag, m.html_content, m.loaded_content, m.text_content, " +
            "m.attachment_count, m.has_attachment, m.mime_type, m.to_list, m.cc_list, m.bcc_list, " +
            "m.star, m.sender, m.status, f.name AS folderName " +
            "FROM " +
            "(SELECT * FROM message WHERE date = dateArg AND uid > uidArg UNION SELECT * FROM message WHERE date > dateArg) as m " +
            "LEFT JOIN attachment a ON m._id = a.message_id LEFT JOIN folder f ON f._id = m.local_folder_id " +
            "WHERE m.local_folder_id = folderArg whereArg ORDER BY orderArg m.date ASC,m.uid ASC LIMIT 1";

    public static String accountByEmailQuery = "SELECT * FROM account WHERE email=?";

    public static String clearAccountSessionQuery = "UPDATE account SET session_id = null, status = 0 WHERE email=?";

    public static String settingsByEmailQuery = "SELECT * FROM settings WHERE email=?";

    /**
     * Collects revisions for messages now in the bound folder or formerly in the bound folder
     * path; the first ? takes a folder row id and the second a folder name.
     */
    public static String messageRevisionsQuery = "SELECT m.uid, m.message_id, m.flag, m.star, m.read, m.modify_time,  r.changes, r.old_folder_path, f.name AS folder_path " +
            "FROM revision_message r " +
            " JOIN message m JOIN folder f ON m.local_folder_id = f._id " +
            " WHERE r.local_message_id = m._id AND ((m.local_folder_id = ? ) OR (old_folder_path = ?))";

    public static String revisionsByMessageQuery = "SELECT * FROM revision_message WHERE local_message_id = ?";

    /**
     * Deletes revisions whose old path is the bound name only where a folder of that name exists
     * for the bound account and domain, since the WHERE tests the joined folder's columns.
     */
    public static String deleteRevisionsQuery = "DELETE FROM revision_message WHERE _id IN " +
            " (SELECT r._id " +
            "FROM revision_message AS r " +
            " LEFT JOIN folder AS f ON r.old_folder_path = f.name " +
            " WHERE r.old_folder_path = ? AND f.acct_id = ? AND f.dom_id = ?)";

    /**
     * Rows are grouped by message, so a message with several attachments appears once.
     * orderArg must be a complete ORDER BY list.
     */
    public static String messagesPagedQuery = "SELECT m._id, m.message_id, m.local_folder_id, m.uid, m.subject, m.read, m.date, m.flag, m.html_content, m.text_content, " +
            "m.attachment_count, m.has_attachment, m.mime_type, m.to_list, m.cc_list, m.bcc_list, " +
            "m.star, m.sender, m.status, f.name AS folderName " +
            "FROM message m LEFT JOIN attachment a ON m._id = a.message_id LEFT JOIN folder f ON f._id = m.local_folder_id " +
            "WHERE m.local_folder_id = folderArg whereArg GROUP BY m._id ORDER BY orderArg";

    /**
     * searchScript is replaced by a full SELECT, such as one built by buildMessageQuery, and the
     * result counts its rows.
     */
    public static String totalCountQuery = "SELECT count(*) AS total_local FROM (searchScript);";

    /**
     * The inner SELECT must expose a read column, since unread rows are those with read = 0.
     */
    public static String unreadCountQuery = "SELECT count(*) AS number_unread FROM (searchScript) WHERE read = 0;";

    /**
     * searchArg and typeArg are replaced as text; typeArg must be empty or a clause starting with
     * AND, because it directly follows the closing parenthesis.
     */
    public static String contactSearchQuery = "SELECT * FROM contact WHERE " +
            "(name LIKE '%searchArg%' OR  email LIKE '%searchArg%') typeArg ORDER BY name";

    public static String signaturesQuery = "SELECT * FROM signature WHERE acct_id=? AND dom_id=?";

    public static String signatureByIdQuery = "SELECT * FROM signature WHERE signature_id = ? AND acct_id=? AND dom_id=?";

    public static String setAccountActiveQuery = "UPDATE account SET " +
            "status = 1 " +
            "WHERE email='?'";

    public static String setAccountInactiveQuery = "UPDATE account SET " +
            "status = 0 " +
            "WHERE email='?'";

    /**
     * Deletes every contact that is a member of the bound group, found through its membership
     * rows, even if that contact also belongs to other groups.
     */
    public static String deleteContactsInGroupQuery = "DELETE FROM contact WHERE _id IN (SELECT m.local_contact_id FROM contact_group_member m WHERE m.local_group_id = ?)";

}
