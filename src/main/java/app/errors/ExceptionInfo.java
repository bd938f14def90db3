/*
 * Turns a throwable into a flat key/value array holding its simple class name, its message
 * (possibly null), its printed stack trace when non-empty, and the code from the error source when
 * one is given.
 */
package app.errors;

import android.text.TextUtils;
import android.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import v1.ErrorCodeSource;

abstract public class ExceptionInfo
{
	
	
	static public Object[] errorParams( Throwable e, ErrorCodeSource errorCodeSource )
	{
		List<Pair<String, Object> > params = new ArrayList<Pair<String, Object> >(3);
		
		params.add(new Pair<String, Object>("exception_name", e.getClass().getSimpleName()));
		params.add(new Pair<String, Object>("description", e.getMessage()));
		
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		String stack = errors.getBuffer().toString();
		
		if ( !TextUtils.isEmpty(stack) )
			params.add(new Pair<String, Object>("stack_trace", stack));
		
		if ( errorCodeSource != null )
			params.add(new Pair<String, Object>("error_code", errorCodeSource.getCode()));
		
		// Flattened as key, value, key, value, ...
		Object[] result = new Object[2*params.size()];
		// k and m walk the even key slots and the odd value slots; with four pairs the array has 8
		// entries, and pair 2 lands at indexes 4 and 5.
		for ( int i = 0, k = 0, m = 1; i < params.size(); ++i, k+=2, m+=2 )
		{
			Pair<String, Object> p = params.get(i);
			
			result[k] = p.first;
			result[m] = p.second;
		}
		
		return result;
	}
	
	
}
