/*
 * Empty class in the rule package, with no fields and no methods.
 */
package com.cynonex.MobileKTV.page.Rule;

public class RuleUtil
{
}
