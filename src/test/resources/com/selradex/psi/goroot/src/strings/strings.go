// Package strings: a one-function stand-in for the standard package, for the resolve test.
package strings

// ToUpper returns s with the letters mapped to upper case.
func ToUpper(s string) string { return s }
