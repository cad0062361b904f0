/*
 * Turns numeric search and sort codes into SQL fragments and splices them into
 * MailDatabase.messagesPagedQuery. buildMessageQuery replaces folderArg with the folder id,
 * whereArg with the clause from searchClause, and orderArg with a sort prefix followed by date and
 * uid tiebreakers. Unknown codes yield empty fragments, leaving an unfiltered list in date order.
 */
package com.zalvitec.mobile.database;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

public class MessageQueryBuilder {

    /**
     * Returns a leading sort key with a trailing comma so it can sit directly before other keys;
     * codes other than 2, 3, 4, 5 and 7 give an empty prefix.
     */
    public static String sortOrderPrefix(int sortOrder) {
        String prefix = "";

        switch (sortOrder) {
            case 2:
                prefix = "m.sender ASC,";
                break;
            case 3:
                prefix = "m.subject ASC,";
                break;
            case 4:
                prefix = "m.read ASC,";
                break;
            case 5:
                prefix = "m.star DESC,";
                break;
            case 7:
                prefix = "m.attachment_count DESC,";
                break;
        }

        return prefix;

    }

    /**
     * Builds a filter starting with AND, or an empty string for codes outside 1 to 5; code 4
     * matches attachment names through alias a, and code 5 also matches folder names through alias
     * f, so the query must join those tables. For O'Brien with code 1 the result is AND m.sender
     * LIKE '%O''Brien%'.
     */
    public static String searchClause(int typeSearch, String value) {
        String baseWhere = "";

        switch (typeSearch) {
            case 1:
                baseWhere = "m.sender LIKE '%value%'";
                break;

            case 2:
                baseWhere = "m.to_list LIKE '%value%'";
                break;

            case 3:
                baseWhere = "m.subject LIKE '%value%'";
                break;

            case 4:
                baseWhere = "a.name LIKE '%value%'";
                break;

            case 5:
                baseWhere = "(m.sender LIKE '%value%' OR m.to_list LIKE '%value%' OR f.name LIKE '%value%' OR m.subject LIKE '%value%')";
                break;

        }

        // quotes are doubled for the SQL literal, and the text is taken literally by replaceAll
        String safeValue = value != null ? Matcher.quoteReplacement(value.replace("'", "''")) : "";
        // The templates contain the word value only as the placeholder, so each occurrence becomes
        // the search text.
        String where = baseWhere.replaceAll("value", safeValue);
        if (!StringUtils.isBlank(where)) {
            where = "AND " + where;
        }
        return where;

    }

    public static String buildMessageQuery(String searchText, int searchTerm, int searchOrder, long currentFolderId) {
        //Search
        String query = MailDatabase.messagesPagedQuery;
        query = query.replace("folderArg", String.valueOf(currentFolderId));
        String where = MessageQueryBuilder.searchClause(searchTerm, searchText);
        // With searchOrder 3 this gives m.subject ASC,m.date DESC, m.uid DESC; an unknown code
        // leaves only the date and uid keys.
        String orderBy = sortOrderPrefix(searchOrder) + "m.date DESC, m.uid DESC";
        query = query.replace("whereArg", where);
        query = query.replace("orderArg", orderBy);
        return query;
    }

    /**
     * Returns a complete ORDER BY clause with a leading space, unlike sortOrderPrefix. Code 1 uses
     * only date and uid, other known codes append them as tiebreakers (code 2 gives ORDER BY
     * m.sender ASC, m.date DESC, m.uid DESC), and any other code returns an empty string, so no
     * ordering is added.
     */
    public static String orderByClause(int sortOrder) {

        String orderBy = "";
        boolean addDefaultSort = true;

        switch (sortOrder) {
            case 1:
                orderBy += "m.date DESC, m.uid DESC";
                addDefaultSort = false;
                break;
            case 2:
                orderBy += "m.sender ASC";
                break;
            case 3:
                orderBy += "m.subject ASC";
                break;
            case 4:
                orderBy += "m.read ASC";
                break;
            case 5:
                orderBy += "m.star DESC";
                break;
            case 7:
                orderBy += "m.has_attachment DESC";
                break;
            default:
                break;
        }


        if (!StringUtils.isEmpty(orderBy)) {
            orderBy = " ORDER BY " + orderBy;
            if (addDefaultSort) {
                orderBy += ", m.date DESC, m.uid DESC";
            }
        }


        return orderBy;

    }

}
