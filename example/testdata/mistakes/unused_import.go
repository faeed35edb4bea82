package mistakes

import "strings"

func Greeting(name string) string {
	return "hello, " + name
}
