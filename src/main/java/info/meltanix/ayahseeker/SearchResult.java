/*
 * Holds one matched verse: its text line, a position label and its zero-based line index. Equality
 * and hashing use only the position, so a HashSet keeps one result per position. Ordering uses the
 * index, so sorted results follow text order.
 */
package info.meltanix.ayahseeker;

public class SearchResult implements Comparable<SearchResult> {

	private final String text;
	private final String position;
	private final int index;
	
	public SearchResult(final String text, final String position, final int index) {
		this.text = text;
		this.position = position;
		this.index = index;
	}
	
	public String getText() {
		return  text;
	}
	
	public String getPosition() {
		return  position;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
	    // Derived from position alone so that results equal under equals share a hash code.
	    return prime + ((position == null) ? 0 : position.hashCode());
	  }

	  @Override
	  public boolean equals(Object obj) {
	    if (this == obj) return true;
	    if (obj == null) return false;
	    if (getClass() != obj.getClass()) return false;
	    SearchResult other = (SearchResult) obj;
	    if (position == null) {
	      if (other.position != null) return false;
	    } else if (!position.equals(other.position)) return false;
	    return true;
	  }

		@Override
		public int compareTo(SearchResult another) {
			return (index > another.index)? 1 : (index < another.index)? -1 : 0;
		}
	
		@Override
		public String toString() {
			return  "\"" + text + "\" " + position;
		}

		  public int getIndex() {
			    return this.index;
			  }
}
