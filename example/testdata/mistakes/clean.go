package mistakes

import "strings"

// Shout returns the text in upper case with an exclamation mark.
func Shout(text string) string {
	upper := strings.ToUpper(text)
	return upper + "!"
}
