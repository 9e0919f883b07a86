/*
 * Compares two objects field by field through reflection and renders an object's fields as a
 * one-line string. Both walks start at the object's own class and climb superclasses, reading
 * every non-static declared field (private ones included), until they reach a class that
 * isSysClass accepts. objectIsEqual can also stop early at a caller-given endClass.
 */
package com.cynonex.EvFramework.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class EvReflect
{
	/**
	 * Marks the classes where hierarchy walks stop, so fields declared in Object, String or View,
	 * or in their superclasses, are never read.
	 */
	public static boolean isSysClass( Class<?> cls )
	{
		return ( cls == Object.class || cls == String.class || cls == View.class );
	}

	public static boolean objectIsEqual( Object left, Object right )
	{
		return objectIsEqual( left, right, null );
	}

	/**
	 * Only the fields of left's hierarchy drive the check: each is matched by name in right's
	 * hierarchy, so a field that exists only on right never makes the result false. endClass and
	 * its superclasses are excluded from both walks, and a null endClass means the walks go all
	 * the way to a stop class.
	 */
	public static boolean objectIsEqual( Object left, Object right, Class<?> endClass )
	{
		boolean result = true;

		// The same reference, or two nulls, counts as equal without any field reads.
		if( left != right )
		{
			if( left == null || right == null )
				result = false;
			else if( right.getClass().isInstance( left ) || left.getClass().isInstance( right ) )
			{
				Field[] allProperty;
				Field other = null;
				boolean isFound;
				Class<?> clsToCheck;
				Class<?> clsToCheck2;
				boolean flag;
				Object leftValue;
				Object rightValue;

				flag = false;
				clsToCheck = left.getClass();
				// flag turns true on the first mismatch, which ends both the field loop and the
				// class walk.
				while( !flag && clsToCheck != null && !EvReflect.isSysClass( clsToCheck ) && clsToCheck != endClass )
				{
					allProperty = clsToCheck.getDeclaredFields();
					for( int i = 0; i < allProperty.length; i++ )
					{
						allProperty[i].setAccessible( true );
						if( Modifier.isStatic( allProperty[i].getModifiers() ) )
							continue;

						isFound = false;
						clsToCheck2 = right.getClass();
						// The lookup starts at right's runtime class and uses the first class up
						// its chain that declares a field with this name.
						while( clsToCheck2 != null && !EvReflect.isSysClass( clsToCheck2 ) && clsToCheck2 != endClass )
						{
							try
							{
								other = clsToCheck2.getDeclaredField( allProperty[i].getName() );
							}
							catch( Exception e ) // can not find
							{
								other = null;
							}
							if( other != null )
							{
								other.setAccessible( true );
								isFound = true;
								break;
							}
							clsToCheck2 = clsToCheck2.getSuperclass();
						}

						if( isFound )
						{
							leftValue = null;
							rightValue = null;
							// If a read throws, that value stays null and is judged by the null
							// rules below. If both reads fail, the field counts as equal.
							try
							{
								leftValue = allProperty[i].get( left );
								rightValue = other.get( right );
							}
							catch( Exception e )
							{
							}

							// Two nulls match, and exactly one null is a mismatch. Otherwise the
							// field's own equals decides, so nested objects are not compared field
							// by field.
							if( leftValue == null || rightValue == null )
							{
								if( leftValue != null || rightValue != null )
									flag = true; // leftValue != rightValue, so consider "not equal"
							}
							else if( !(leftValue.equals( rightValue )) )
								flag = true; // leftValue not equal rightValue, so consider "not equal"
						}
						else
							flag = true; // can not find same name property, so consider "not equal"

						if( flag )
							break;
					}

					clsToCheck = clsToCheck.getSuperclass();
				}

				result = !flag;
			}
			else
				result = false;
		}

		return result;
	}

	public static String getObjectInfo( Object obj )
	{
		return getObjectInfo( obj, null );
	}

	/**
	 * Subclass fields are listed before superclass fields, in the order getDeclaredFields returns
	 * them. A null obj gives "<null>".
	 */
	public static String getObjectInfo( Object obj, List<String> ignorePropertyNames )
	{
		if( obj == null )
			return "<null>";

		Class<?> clsToCheck;
		StringBuilder sb = new StringBuilder();
		// The header is the simple class name and the hash code as eight uppercase hex digits. For
		// example, a Point whose hash is 0x1F with x=1 and y=2 gives <Point 0000001F "x"="1"
		// "y"="2">.
		sb.append( String.format( "<%s %08X", obj.getClass().getSimpleName(), obj.hashCode() ) );

		clsToCheck = obj.getClass();
		while( clsToCheck != null && !EvReflect.isSysClass( clsToCheck ) )
		{
			Field[] allProperty = clsToCheck.getDeclaredFields();
			for( int i = 0; i < allProperty.length; i++ )
			{
				allProperty[i].setAccessible( true );
				if( Modifier.isStatic( allProperty[i].getModifiers() ) )
					continue;

				// Names are matched exactly and apply at every level of the hierarchy, so ignoring
				// "id" hides every field named id.
				if( ignorePropertyNames != null )
				{
					boolean needIgnore = false;
					for( int j = 0; j < ignorePropertyNames.size(); j++ )
					{
						if( ignorePropertyNames.get(j).compareTo(allProperty[i].getName()) == 0 )
						{
							needIgnore = true;
							break;
						}
					}
					if( needIgnore )
						continue;
				}

				Object value;
				try
				{
					value = allProperty[i].get( obj );
				}
				catch( Exception e )
				{
					// A field that cannot be read is printed as <null>, the same as a field that
					// holds null.
					value = null;
				}
				sb.append( String.format( " \"%s\"=\"%s\"", allProperty[i].getName(), value == null ? "<null>" : value.toString() ) );
			}

			clsToCheck = clsToCheck.getSuperclass();
		}

		sb.append( ">" );
		return sb.toString();
	}
}
