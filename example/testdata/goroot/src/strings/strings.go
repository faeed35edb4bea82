// Package strings: the one function the example's Go files use (a small stand-in GOROOT for the example).
package strings

// ToUpper returns s with the ASCII letters a to z mapped to upper case.
func ToUpper(s string) string {
	b := []byte(s)
	for i, c := range b {
		if 'a' <= c && c <= 'z' {
			b[i] = c - 'a' + 'A'
		}
	}
	return string(b)
}
