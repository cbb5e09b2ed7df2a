/*
 * Public wrapper over a Presence record. Each accessor maps to one record member: group to from,
 * nickName to show, realName to type, subscription to priority, and id to getFullJid. The two
 * setters write into the shared record and rethrow TelteTixException as ElvoVoException. The
 * integer constants run from 0 to 4.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.Presence;

public class XMPPBuddy implements Cloneable {
	public static final int stNone = 0;
	public static final int stTo = 1;
	public static final int stFrom = 2;
	public static final int stBoth = 3;
	public static final int stRemove = 4;
	public Presence data = null;

	public XMPPBuddy() {
		data = new Presence();
	}

	public XMPPBuddy(Presence data) {
		this.data = data;
	}

	public String getGroup() {
		return data.from;
	}

	public void setGroup(String group) throws ElvoVoException {
		try {
			data.from = group;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	public String getId() {
		return data.getFullJid();
	}

	public String getNickName() {
		return data.show;
	}

	public void setNickName(String nickName) throws ElvoVoException {
		try {
			data.show = nickName;
		}
		catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	public String getRealName() {
		return data.type;
	}

	/**
	 * Returns the record's priority field unchanged, with no range check.
	 */
	public int getSubscription() {
		return data.priority;
	}


	public Object clone() throws CloneNotSupportedException {
		return new XMPPBuddy((Presence) data.clone());
	}

}
