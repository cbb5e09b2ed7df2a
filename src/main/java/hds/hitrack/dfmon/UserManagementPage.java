package hds.hitrack.dfmon;

/**
 * This class is responsible for managing Security Objects
 */
final class UserManagementPage extends HtmlPage {

  // key strings for values stored in session object
  private static final String DISPLAY_TYPE_KEY = "UM displayType";
  private static final String DETAIL_USER_KEY = "UM detailUser";
  private static final String NEW_USER_PLACEHOLDER = "-Add New User Here-";

  // data items for current HTTP session
  private SecurityConfig selectedObject;    // non-null when a row is selected
  private String detailUser;    // name of selected Detail
  private Session userStore;

  // state of the type selection
  private String typeName = "";
  private int selectedType = 0; // non-zero when a type has been selected
  private int displayType;

  /**
   * Constructor
   *
   * @param request a non-null instance of the type HtmlService
   */
  UserManagementPage(HtmlService request) {
    super(request);
    userStore = request.getSession();
    if (userStore != null) {
      // The session stores the display type as a long, so it is narrowed back to int here. A
      // session with no stored value starts on type 2.
      this.displayType = (int) userStore.getLong(DISPLAY_TYPE_KEY, 2L);
      // This stays null when the session has no saved Detail row.
      this.detailUser = userStore.getString(DETAIL_USER_KEY, null);
    }
  }

  /**
   * Decode a specially encoded string for retrieval from a CGI parameter/
   * <p>Characters are found that match "U" or "L", followed by another character.
   * The "U" indicates that the next character is upper case so it is placed in the
   * output buffer as is.  The "L" indicates that the next letter should be used in lower case,
   * so it is placed in the buffer as a lower case letter.
   *
   * @param name there may be any number of or any location of "U" and "L" codes, followed by one character,
   *             such as "LnLaLmUe".
   * @return the decoded String, eg: "name".
   */
  private String decodeName(String name) {

    StringBuffer buffer = new StringBuffer(name.length());
    for (int i = 0; i < name.length(); i++) {
      char item = name.charAt(i);
      switch (item) {
        case 'U':
          buffer.append(name.charAt(++i));
          break;

        case 'L':
          buffer.append(Character.toLowerCase(name.charAt(++i)));
          break;

        default:
          buffer.append(item);
      }
    }
    return buffer.toString();
  }

  /**
   * Encode a string for transmission as a CGI parameter
   *
   * @param name the name to encode
   * @return The name is encoded so that upper case letters are preceeded
   * by an "U", lower case letters by an "L".
   */
  private String encodeName(String name) {

    StringBuffer buffer = new StringBuffer(name.length() * 2);

    for (int i = 0; i < name.length(); i++) {
      char item = name.charAt(i);

      if (Character.isUpperCase(item)) buffer.append('U');
      if (Character.isLowerCase(item)) buffer.append('L');
      buffer.append(Character.toUpperCase(item));
    }
    return buffer.toString();
  }

  /**
   * Escape a value for inclusion in HTML text or a quoted attribute
   *
   * @param value the value to escape
   * @return the escaped String
   */
  private static String escapeHtml(Object value) {

    String text = String.valueOf(value);
    StringBuilder buffer = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buffer.append("&amp;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * Return the title string for this page. It will be used in the tag &lt;title&gt;&lt;/title&gt;
   *
   * @return the String "User Management"
   */
  @Override
  protected String getTitle() {
    return "User Management";
  }

  /**
   * Write the custom HTML body
   */
  @Override
  void writeBody() {

    // Must run before rendering so the page reflects the deletions, edits and selections made by
    // this request.
    handleRequest();
    if (!request.isResponseForm()) {
      writeHeader("User Management");

      write("<p><form name=\"userform\" method=\"post\" action=\"/CGI-USERMANAGE\"");
      write("onSubmit=\"return top.passwordCheck(this)\">\n");

      // Must precede the tables because it sets typeName and selectedType from displayType.
      renderTypeSelector();

      if (selectedType == 2) {
        renderUserTypeTable();
      } else {
        renderObjectTable();
      }
      // Comes after the tables because they choose selectedObject. With no selection, only a
      // notice is shown.
      renderDetail();
      write("</form><hr>\n");
      write("</body></html>\n");
    }
  }

  /**
   * Handle the request contained in the HtmlService
   */
  private void handleRequest() {

    boolean save = false;
    String renamedFrom = null;
    // GET requests only pick a type through the "id" parameter. They never change stored objects
    // or the session.
    if (request.getRequestMethod().equalsIgnoreCase("get")) {
      String displayRequest = request.getParam("id");
      if (displayRequest == null) return;

      for (int i = 0; i < SecretStore.TYPE_LABELS.length; i++) {
        // Labels are matched with spaces written as underscores, e.g. "A B" matches id "A_B".
        if (displayRequest.equals(SecretStore.TYPE_LABELS[i].replace(' ', '_'))) {
          displayType = SecretStore.TYPE_ORDER[i];
          return;
        }
      }
      return;
    }

    // Field names are "delete_" (7 characters) followed by the encodeName form of the object name,
    // as written by renderObjectTable.
    String temp[] = request.getParamNamesWithPrefix("delete_");
    for (int i = 0; temp != null && i < temp.length; i++) {
      String yes = request.getParameter(temp[i]);
      // Only the text "delete", in any case, removes the object. Any other text is ignored.
      if ("delete".equalsIgnoreCase(yes)) {
        SecretStore.removeItem(decodeName(temp[i].substring(7)));
        save = true;
      }
    }
    // Edits in the detail form apply to the Detail row held in the session, not to the row picked
    // in this request.
    SecurityConfig selectedItem = SecretStore.getItem(detailUser);
    if (selectedItem != null && selectedItem.readFrom(request)) {
      save = true;
      // Field 0 holds the Security Name. After a rename the item is removed under its old name and
      // added again so lookups by the new name find it.
      if (!detailUser.equals(selectedItem.getFieldText(0))) {
        SecretStore.removeItem(detailUser);
        SecretStore.addItem(selectedItem);
        renamedFrom = detailUser;
        detailUser = selectedItem.getFieldText(0);
        userStore.setAttribute(DETAIL_USER_KEY, detailUser);
      }
    }
    String tempStr = request.getParameter("detail");
    String newUser = request.getParameter("newUser");

    // keep track of Detail row selected
    if (tempStr != null && !tempStr.equals(detailUser) && !tempStr.equals(renamedFrom)) {
      detailUser = tempStr;
      userStore.setAttribute(DETAIL_USER_KEY, detailUser);
    }

    // The untouched placeholder text means no new user was typed.
    if (newUser != null && !newUser.equals(NEW_USER_PLACEHOLDER)) {
      // This uses displayType as it was before this request, because "typelist" is only read
      // further down.
      SecretStore.addItemOfType(displayType, newUser);
      detailUser = newUser;
      userStore.setAttribute(DETAIL_USER_KEY, detailUser);
      save = true;
    }
    tempStr = request.getParameter("typelist");
    int type = (int) DfUtils.parseLongOrZero(tempStr);
    // Zero (an empty or unparsable list value) and an unchanged type leave the session alone.
    if (type > 0 && type != displayType) {
      displayType = type;
      // Stored as a Long because the constructor reads it back with getLong.
      userStore.setAttribute(DISPLAY_TYPE_KEY, new Long((long) displayType));
    }
    // The store is saved at most once per request, and only if an object was deleted, edited or
    // added.
    if (save) {
      SecretStore.save();
    }
  }

  /**
   * Render the table of Security Objects of the selected type
   */

  private void renderObjectTable() {

    String[] labels = {"Detail", "Security Name", "Delete?"};
    String buffer = null;
    boolean selectedNameIsOk = false;

    write("<h3>Currently Defined '" + typeName + "' Security Objects</h3>\n");
    write("<p>The table displayed below shows all Security Objects of type '" + typeName + "'.");
    write("<br>All Security Objects are identified by a <strong>Security Name</strong>, ");
    write("which must be unique amongst all Security Objects.");
    write("<br>The table allows new Security Objects (" + typeName + ") to be defined, ");
    write("and current objects to be deleted.  The object selected by the <strong>Detail</strong>");
    write(" column may be configured in tables lower down this page.");
    write("<br>The Security Name cannot be changed in this table - it may be changed in the");
    write(" detail display for a Security Object.</p>");
    write(SecretStore.getTypeLabel(selectedType));
    write("<p><table border>");

    writeHeaderRow(labels);

    String[] users = SecretStore.getNamesByType(selectedType);

    // A Detail row left over from another type is dropped. Then the first row is chosen, or none
    // if the type has no objects.
    for (int i = 0; !selectedNameIsOk && i < users.length; i++) {
      if (users[i].equals(detailUser)) selectedNameIsOk = true;
    }
    // With no users, detailUser stays null, the loop below adds no rows, and selectedObject stays
    // null.
    if (!selectedNameIsOk) detailUser = null;
    if (detailUser == null && users.length > 0) detailUser = users[0];

    for (int i = 0; i < users.length; i++) {
      SecurityConfig userConfig = SecretStore.getItem(users[i]);
      buffer = "<input type=\"radio\" name=\"detail\" value=\"" + escapeHtml(users[i]) + '"';
      if (detailUser.equals(users[i])) {
        buffer += " checked ";
        selectedObject = userConfig;
      }
      buffer += "></input>";

      write("<tr><td>" + buffer + "</td>" +
              "<td>" + escapeHtml(userConfig.getFieldText(0)) + "</td>" +
              "<td>" + "<input type=\"text\" name=\"delete_" + escapeHtml(encodeName(users[i])) + "\" maxLength=6></input>" + "</td>" +
              "</tr>");
    }
    // The placeholder value doubles as the "nothing entered" marker checked in handleRequest.
    write("<tr><td><br></td><td><input type=\"text\" name=\"newUser\" value=\"" +
            NEW_USER_PLACEHOLDER +
            "\"" + "maxLength=40></input></td><td></td></tr>");
    write("</table></p>\n");

    write("To Delete an entry, enter 'delete' in the entry's delete field, and click 'refresh'.</p>\n");
    write("<p><input type=\"submit\" value=\"Refresh\"></input></p>\n");
    write("<hr>\n");
    return;
  }

  /**
   * Render the detail table of the selected Security Object
   */
  private void renderDetail() {

    if (selectedObject == null) {
      write("<p>No User has been selected for the detail display.</p>\n");
      return;
    }
    // Persists the Detail row actually shown, including a default picked while rendering the
    // table.
    userStore.setAttribute(DETAIL_USER_KEY, detailUser);
    write("<h3>Detail for " + typeName + " '" + escapeHtml(selectedObject.getFieldText(0)) + "'</h3>\n");
    write(selectedObject.getName());
    write("<input type=\"submit\" value=\"Refresh\"></input> \n");
  }

  /**
   * Render the selector that chooses the type of the objects displayed
   * in the table.	When the current selection is rendered, it is also recorded
   * in the fields "typeName" and "selectedType"
   */
  private void renderTypeSelector() {

    write("<h3> Select type of Security Obect to display </h3>\n");
    write("<p>The Monitor manages several different types of Security Object.\n");
    write("<br>Select the type from the list and click 'Refresh'.</p>\n");
    write("<select name=\"typelist\">\n");
    // If no entry matches displayType, typeName and selectedType keep their earlier values
    // (typeName starts empty).
    for (int i = 0; i < SecretStore.TYPE_LABELS.length; i++) {
      write("  <option value=\"" + SecretStore.TYPE_ORDER[i] + '"');
      if (SecretStore.TYPE_ORDER[i] == displayType) {
        write(" selected ");
        typeName = SecretStore.TYPE_LABELS[i];
        selectedType = SecretStore.TYPE_ORDER[i];
      }
      write(">" + SecretStore.TYPE_LABELS[i] + "</option>\n");
    }
    write("</select>\n");
    write("<input type=\"submit\" value=\"Refresh\"></input> \n");
    write("<hr>\n");
  }

  /**
   * Render the table that displays user type objects
   */
  private void renderUserTypeTable() {

    String[] labels = {"Detail", "User Name"};
    String buffer = null;

    write("<h3>Defined Monitor User Types</h3>\n");
    write("<p>The table displayed below shows all Monitor User Types");
    write("<br>Select the user to be displayed in the 'detail' table");
    write(" by clicking its <strong>Detail</strong> button and click 'Refresh'.</p>");
    write("<p><table border>");

    writeHeaderRow(labels);

    String[] users = SecretStore.getNamesByType(selectedType);

    // Unlike the object table, a detailUser of another type is kept here. Then no row is checked
    // and selectedObject stays null.
    if (detailUser == null && users.length > 0) detailUser = users[0];

    for (int i = 0; i < users.length; i++) {
      SecurityConfig userConfig = SecretStore.getItem(users[i]);
      buffer = "<input type=\"radio\" name=\"detail\" value=\"" + escapeHtml(users[i]) + '"';
      if (detailUser.equals(users[i])) {
        buffer += " checked ";
        selectedObject = userConfig;
      }
      buffer += "></input>";

      write("<tr><td>" + buffer + "</td>" +
              "<td>" + escapeHtml(userConfig.getFieldText(0)) + "</td>" +
              "</tr>");
    }
    write("</table></p>\n");

    write("<p><input type=\"submit\" value=\"Refresh\"></input></p>\n");
    write("<hr>\n");
  }
}
