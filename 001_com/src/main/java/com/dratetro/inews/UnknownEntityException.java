/*
 * Checked exception for a story, directory or form that cannot be found, carrying which of those
 * kinds was missing. The kind is mandatory, since each constructor rejects a null type. Callers
 * read it back through getEntityType to tell which lookup failed.
 */
package com.dratetro.inews;

public class UnknownEntityException extends INewsException {

	private static final long serialVersionUID = -842970327493160757L;

	private EntityType mEntityType = null;
	
	public UnknownEntityException(String message, EntityType aEntityType) {
		super(message);
		
		// The check comes after super because a constructor must call super first; throwing here
		// means no instance ever exists without a kind.
		if(aEntityType == null) {
			throw new IllegalArgumentException("Must provide and entity type for UnknownEntityException.");
		}
		
		this.mEntityType = aEntityType;
	}

	public UnknownEntityException(String message, Throwable cause, EntityType aEntityType) {
		super(message, cause);
		
		if(aEntityType == null) {
			throw new IllegalArgumentException("Must provide and entity type for UnknownEntityException.");
		}
		
		this.mEntityType = aEntityType;
	}

	public UnknownEntityException(Throwable cause, EntityType aEntityType) {
		super(cause);
		
		if(aEntityType == null) {
			throw new IllegalArgumentException("Must provide and entity type for UnknownEntityException.");
		}

		this.mEntityType = aEntityType;
	}
	
	public EntityType getEntityType() {
		return this.mEntityType;
	}

	/**
	 * A closed set of kinds: the private constructor means only the three constants below can
	 * exist, and they compare equal by name.
	 */
	public static class EntityType {
		
		private String mEntityTypeName = "";
		
		private EntityType(String aEntityTypeName) {
			this.mEntityTypeName = aEntityTypeName;
		}
		
		protected String getEntityTypeName() {
			return this.mEntityTypeName;
		}
		
		/**
		 * Returns true only when the other object is an EntityType whose name matches; null or any
		 * other type gives false.
		 */
		public boolean equals(Object aEntityType) {
			boolean retval = false;
			
			if(aEntityType instanceof EntityType) {
				EntityType tempStoryType = (EntityType)aEntityType;
				
				if(this.mEntityTypeName.equals(tempStoryType.getEntityTypeName())) {
					retval = true;
				}
			}
			
			return retval;
		}
		
		public String toString() {
			return this.mEntityTypeName;
		}

		/**
		 * These constants are created when the class initializes, so they are ready before any
		 * caller can pass one to a constructor.
		 */
		public static final EntityType STORY = new EntityType("STORY");
		public static final EntityType DIRECTORY = new EntityType("DIRECTORY");
		public static final EntityType FORM = new EntityType("FORM");
	}
}
