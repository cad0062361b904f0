/*
 * Stands in for the custom aSmack additions to StreamInitiation.File: a byte range
 * <range offset="..." length="..."/> and a stream trace (the JIDs a part has already passed)
 * inside <file>, written by toXML and read back by GroupStreamInitiationProvider.
 */
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class GroupStreamFile extends StreamInitiation.File {

	public static class Range {
		private long offset;
		private long length;

		public long getOffset() {
			return offset;
		}

		public void setOffset(long offset) {
			this.offset = offset;
		}

		public long getLength() {
			return length;
		}

		public void setLength(long length) {
			this.length = length;
		}
	}

	public static class StreamTrace {
		private final List infos = new ArrayList();

		public List getInfos() {
			return infos;
		}
	}

	private final Range range = new Range();
	private final StreamTrace streamTrace = new StreamTrace();

	public GroupStreamFile(String name, long size) {
		super(name, size);
	}

	public Range getRange() {
		return range;
	}

	public StreamTrace getStreamTrace() {
		return streamTrace;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		buf.append("name=\"").append(StringUtils.escapeForXML(getName())).append("\" ");
		buf.append("size=\"").append(getSize()).append("\" ");
		if (getHash() != null)
			buf.append("hash=\"").append(getHash()).append("\" ");
		if (getDate() != null)
			buf.append("date=\"").append(StringUtils.formatXEP0082Date(getDate())).append("\" ");
		buf.append(">");
		if (getDesc() != null && getDesc().length() > 0)
			buf.append("<desc>").append(StringUtils.escapeForXML(getDesc())).append("</desc>");
		if (isRanged())
			buf.append("<range offset=\"").append(range.getOffset()).append("\" length=\"").append(range.getLength()).append("\"/>");
		if (streamTrace.getInfos().size() > 0) {
			buf.append("<trace>");
			for (Object info : streamTrace.getInfos())
				buf.append("<jid>").append(StringUtils.escapeForXML(String.valueOf(info))).append("</jid>");
			buf.append("</trace>");
		}
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}
}
