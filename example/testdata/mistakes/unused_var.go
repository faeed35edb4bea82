package mistakes

func Sum(values []int) int {
	total := 0
	count := 0
	for _, v := range values {
		total += v
	}
	return total
}
